/*
 * Runs a call screen. It hides the controls, asks for each permission in turn, and then refreshes
 * the profile with a CallSelectHandler. Queue changes, the end button and video events all lead to
 * finishCall or notifyEnded. The flag endRequested lets the player be asked to end at most once,
 * and endNotified lets onEnd run at most once.
 */
package app.call

import app.bindable.IconView as Clickable
import app.binding.ValueSink as InputSink
import app.bindable.IconView
import app.permissions.RuntimePermission as RemotePermission
import app.control.ToggleView
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import call.model.CallSession

internal class CallPresenter(
    val interactor: Bridge,
    permissions: List<RemotePermission>,
    val videoController: VideoController,
    val micMute: ToggleView<Boolean>,
    val videoEnabled: ToggleView<Boolean>,
    val cameraSwitch: IconView,
    clicks: Clickable,
    val errorDialog: InputSink<String, Boolean>,
    val onEnd: () -> Unit
) : DestroyableActions() {

    val state = interactor.framework.playerObservable
    var endRequested = false
    var endNotified = false

    init {
        micMute.setVisible(false)
        videoEnabled.setVisible(false)
        cameraSwitch.visible = false
        requestPermissions(permissions.toMutableList())
        // A null session before finishCall has run means the call ended without this screen
        // asking, so onEnd fires.
        state.observe { player ->
            addOnDestroyAction(player.observeQueue().subscribe { session ->
                if (session == null && !endRequested) {
                    notifyEnded()
                }
            })
        }
        addOnDestroyAction(clicks.addOnClick { finishCall(CallSession.EndReason.Ended) })
        addOnDestroyAction(videoController.events.subscribe {
            finishCall(CallSession.EndReason.Ended)
        })
    }

    override fun onDestroyed() {
        videoController.destroy()
    }

    // Requests the permissions one after another and starts the call once none is left.
    fun requestPermissions(list: MutableList<RemotePermission>) {
        if (list.isEmpty()) {
            interactor.network.profile().refresh(
                onDone = CallSelectHandler(this@CallPresenter)
            )
        } else {
            // removeFirst shrinks the shared list, so with two permissions the first grant
            // recurses with one and the second with none, reaching the profile refresh.
            val permission = list.removeFirst()
            permission.request { granted ->
                if (granted) {
                    interactor.tracker.verbose("Permission granted: ${permission.name}")
                    requestPermissions(list)
                } else {
                    interactor.tracker.warn("Permission denied: ${permission.name}")
                    // One denial ends the call, and the remaining permissions are never requested.
                    finishCall(CallSession.EndReason.Technical)
                }
            }
        }
    }

    fun notifyEnded() {
        if (!endNotified) {
            endNotified = true
            onEnd.invoke()
        }
    }

    // With isError set the screen stays open until the error dialog is answered.
    fun finishCall(
        reason: CallSession.EndReason,
        isError: Boolean = false
    ) {
        // Only the first call asks the player to end a waiting or active session; for any other
        // state, or no session, it notifies the end directly.
        if (!endRequested) {
            endRequested = true
            state.observe { player ->
                val session = player.observeQueue().value
                if (session?.state == CallSession.CallState.Waiting || session?.state == CallSession.CallState.Active) {
                    player.findItemBy(callId = session.id, reason)({ if (!isError) notifyEnded() })
                } else {
                    notifyEnded()
                }
            }
        }
        // A non-error finish notifies at once without waiting for the player, so the later
        // callback sees endNotified set and does nothing; with isError the end waits for
        // notifyEnded.
        if (!isError && !endNotified) {
            endNotified = true
            onEnd.invoke()
        }
    }
}
