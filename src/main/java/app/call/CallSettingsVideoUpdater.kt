/*
 * Maps settings to a copy whose localVideoInCalls is replaced by the given flag.
 */
package app.call

import settings.LocalSettings

internal class CallSettingsVideoUpdater(
    private val enabled: Boolean
) : (LocalSettings) -> LocalSettings {

    override fun invoke(settings: LocalSettings): LocalSettings = settings.copy(
        localVideoInCalls = enabled
    )
}
