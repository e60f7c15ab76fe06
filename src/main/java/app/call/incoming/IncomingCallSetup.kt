package app.call.incoming

import app.components.call.CallActivity
import app.player.PlayerController

/**
 * Marks the call screen as initialized and updates its state when the
 * selected incoming call belongs to the peer.
 */
private class IncomingCallSetup(
    /** the peer id  */
    val peerId: String,
    /** the call screen  */
    val activity: CallActivity
) : (PlayerController) -> Unit {

    /**
     * Acts only when the selected incoming call belongs to peerId.
     */
    override fun invoke(player: PlayerController) {
        val call = player.observeSelection().value
        // A null selection gives a null reportId, which never equals peerId, so it also returns
        // here.
        if (call?.reportId != peerId) {
            return
        }
        activity.initialized = true

        // A new updater is attached on every matching invoke.
        val session = player.findTarget(peerId)
        session.execute(CallStateUpdater(activity))
    }
}
