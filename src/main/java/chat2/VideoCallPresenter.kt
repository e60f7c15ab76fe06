/*
 * Shows a video-call button for a conversation. After the user confirms the call dialog, it asks
 * for the given runtime permissions one at a time before starting the call.
 */
package chat2

import app.binding.Refreshable
import app.host.BaseBridge
import app.host.Bridge
import app.navigation2.Destination
import app.ui.fragment.DestroyableActions
import app.bindable.IconView
import app.permissions.RuntimePermission as Permission

class VideoCallPresenter(
    private val interactor: Bridge,
    private val conversationId: Int,
    private val videoCall: IconView,
    private val permissions: List<Permission>,
    private val videoCallDialog: Refreshable<Boolean>,
) : DestroyableActions() {
    init {
        // The button stays hidden until both the feature flags and the conversation's item have
        // loaded; a null or false flag on either keeps it hidden.
        videoCall.visible = false
        (interactor as BaseBridge).services.getFeatures().fetch { features ->
            interactor.settings.observeItem(conversationId).refresh { user ->
                if (features.videoCall == true) {
                    val canVideoCall = user?.profile?.videoCall == true
                    if (canVideoCall) {
                        videoCall.visible = true
                        // A click requests the dialog; a true result logs the request and starts
                        // the permission chain.
                        addOnDestroyAction(videoCall.listen(videoCallDialog::request))
                        addOnDestroyAction(videoCallDialog.observe { confirmed ->
                            if (confirmed) {
                                interactor.tracker
                                    .log("Requesting permissions to call user $conversationId")
                                requestPermissions(permissions)
                            }
                        })
                    }
                }
            }
        }
    }

    // Asks for each permission in turn; once all are granted, starts the call.
    fun requestPermissions(list: List<Permission>) {
        // Recurses on the tail of the list: with [A, B], granting A asks for B, and granting B
        // reaches the empty list and calls getRange; a denial logs an error and stops the chain.
        if (list.isEmpty()) {
            interactor.framework.calls.apply {
                getRange(conversationId, true)
                    .onSuccess {
                        // Navigation happens only on success; errors are ignored.
                        interactor.downloads.navigate(Destination.CallDestination.instance)
                    }
                    .onError { }
                    .execute()
            }
        } else {
            val permission = list.first()
            permission.ask { granted ->
                if (granted) {
                    interactor.tracker.log("Permission granted: ${permission.name}")
                    requestPermissions(list.subList(1, list.size))
                } else {
                    interactor.tracker.logError("Permission denied: ${permission.name}")
                }
            }
        }
    }
}
