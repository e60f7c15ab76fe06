/*
 * Drives the calls row of a settings screen. The row stays hidden until the features stream
 * reports video calls on. It then syncs the receive-calls switch with stored settings, shows the
 * remaining call time, and wires the top-up button, releasing subscriptions through destroy
 * actions.
 */
package app.settings

import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import love.magicmirror.R
import ui.binding.CheckedBinding
import app.visibility.ProfileSection

class TopUpViewModel(
    private val interactor: Bridge,
    private val callsRow: ProfileSection,
    private val inAppFlag: CheckedBinding,
    private val callsText: ValueHolder<String>,
    private val topUpAction: UpdateWrapper
) : DestroyableActions() {

    init {
        // Hidden up front so the row stays hidden while video calls are off or features have not
        // arrived.
        callsRow.visible = false
        (interactor as BaseBridge).services.features.observe { features ->
            if (features.videoCall == true) {
                callsRow.visible = true
                addOnDestroyAction(interactor.fileStore.settingsValue.subscribe { settings ->
                    inAppFlag.value = settings.receiveCalls
                })
                inAppFlag.bind { enabled ->
                    interactor.fileStore.settingsValue.update {
                        // Writes each toggle into stored settings and keeps the other settings
                        // unchanged.
                        it.copy(receiveCalls = enabled)
                    }
                }
                addOnDestroyAction(interactor.network.store.subscribe {
                    val videoCallSeconds = it?.account?.videoCallSeconds
                    if (videoCallSeconds != null) {
                        val callMinutes = videoCallSeconds / 60
                        val callHours = callMinutes / 60
                        // 3725 seconds gives 62 minutes and 1 hour, which shows 1 and 2; 125
                        // seconds gives 0 hours, which shows 2 and 5.
                        if (callHours != 0) {
                            callsText.value =  interactor.nav.string(
                                R.string.settings_calls_hours_and_minutes, callHours, callMinutes % 60)
                        } else {
                            callsText.value =  interactor.nav.string(
                                R.string.settings_calls_minutes_and_seconds,
                                callMinutes, videoCallSeconds % 60
                            )
                        }
                    } else {
                        // Shown when the store value, its account or the seconds field is null.
                        callsText.value = interactor.nav.string(R.string.settings_calls_unknown)
                    }
                })
                addOnDestroyAction(topUpAction.onClick(::topUpClicked))
            }
        }
    }

    private fun topUpClicked() {}
}
