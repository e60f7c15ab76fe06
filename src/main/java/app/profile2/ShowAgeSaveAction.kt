/*
 * Sends the opposite of the user's current showAge value as the show_age setting, or true when
 * there is no user or account. ShowAgeUpdate carries the same value so it can be applied to the
 * user.
 */
package app.profile2

import app.profile3.User

internal class ShowAgeSaveAction(private val owner: ProfileFieldsFactory) :
    (User?) -> Unit {
    override fun invoke(user: User?) {
        val newState = user?.account?.showAge?.not() ?: true
        owner.interactor.userApi().updateSetting("show_age", newState, ShowAgeUpdate(newState)).execute()
    }

}
