/*
 * Weight row click: opens the Weight property editor through saveEnumSelection.
 */
package app.profile2

import app.account.ProfileInitState.ProfileProperty

class WeightEditAction(private val fieldsFactory: ProfileFieldsFactory) : () -> Unit {
    override fun invoke() {
        fieldsFactory.saveEnumSelection(ProfileProperty.Weight)
    }
}
