package accept

import app.components.call.CallActivity
import app.di.Calls

/**
 * Answers the call [callId] from the call notification: joins it, then lets [activity] show
 * whatever call is current; with video calls off the activity finishes.
 */
class AcceptCallAction(
    private val callId: String,
    private val activity: CallActivity
) : (Calls) -> Unit {

    override fun invoke(calls: Calls) {
        calls.withManager { player ->
            if (player == null) {
                // No manager means no call can be joined, so this screen has nothing left to show.
                activity.finish()
            } else {
                // A failed join leaves the incoming call in place, so the screen shows it again.
                player.findTarget(callId).execute { activity.showCurrentCall() }
            }
        }
    }
}
