/*
 * When invoked with a user, it tracks the settingToggled analytics event with this setting's name
 * and enabled state.
 */
package app.settings

import app.profile3.User

class SetNotificationsAction(private val viewModel: AccountSettingsViewModel, private val name: String, private val enabled: Boolean) :
    (User) -> Unit {
    override fun invoke(it: User) {
        viewModel.analytics.settingToggled.track(name, enabled)
    }
}
