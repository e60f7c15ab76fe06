/*
 * Languages row click: opens the Languages property editor through saveEnumSelection.
 */
package app.profile2

import app.account.ProfileInitState.ProfileProperty

internal class LanguagesSetter(private val fieldsFactory: ProfileFieldsFactory) :() -> Unit  {
    override fun invoke() = fieldsFactory.saveEnumSelection(ProfileProperty.Languages)
}
