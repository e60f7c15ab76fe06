/*
 * When invoked, passes the Headline profile property to the owner's saveEnumSelection.
 */
package app.profile2

import app.account.ProfileInitState

internal class ShowHeadlineAction(private val owner: ProfileFieldsFactory) :
    () -> Unit {
    override fun invoke() {
        owner.saveEnumSelection(ProfileInitState.ProfileProperty.Headline)
    }

}
