/*
 * Height row click: opens the Height property editor through saveEnumSelection; nothing is saved
 * here.
 */
package app.profile2

import app.account.ProfileInitState.ProfileProperty

class HeightEditAction(private val fieldsFactory: ProfileFieldsFactory) : () -> Unit {
    override fun invoke() {
        fieldsFactory.saveEnumSelection(ProfileProperty.Height)
    }
}
