/*
 * Copies the account settings, setting pushMessages to the constructor's value and leaving the
 * other fields unchanged.
 */
package app.settings

import app.profile3.AccountSettings

class PushFlagUpdate(private val enabled: Boolean) : (AccountSettings) -> AccountSettings {
    override fun invoke(settings: AccountSettings): AccountSettings {
        return settings.copy(pushMessages = enabled)
    }
}
