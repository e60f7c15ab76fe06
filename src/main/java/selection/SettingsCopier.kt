/*
 * Update function that copies local settings with only soundEffects replaced by the given flag.
 */
package selection

import settings.LocalSettings

class SettingsCopier(private val enabled: Boolean) : (LocalSettings) -> LocalSettings {
    override fun invoke(it: LocalSettings) = it.copy(soundEffects = enabled)
}
