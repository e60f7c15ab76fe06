/*
 * Gives the label for the show-age setting. It is null when the user has no account; otherwise the
 * show or hide string resource is picked by the account's showAge flag and resolved through the
 * interactor.
 */
package app.profile2

import app.profile3.User
import love.magicmirror.R

internal class ShowAgeLabelProperty(private val owner: ProfileFieldsFactory) : (User) -> String? {
    override fun invoke(user: User): String? {
        val account = user.account ?: return null
        val stringResource = if (account.showAge) R.string.profile_show_age_show else R.string.profile_show_age_hide
        return owner.interactor.getString(stringResource)
    }
}
