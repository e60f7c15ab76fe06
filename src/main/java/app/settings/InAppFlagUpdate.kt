/*
 * Copies the account settings, setting the inapp flag to the constructor's value.
 */
package app.settings

import app.profile3.AccountSettings

class InAppFlagUpdate(private val enabled: Boolean) : (AccountSettings) -> AccountSettings {
    override fun invoke(settings: AccountSettings): AccountSettings {
        return settings.copy(inapp = enabled)
    }
}
