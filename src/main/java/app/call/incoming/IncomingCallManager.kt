/*
 * Opens the call screen when the player selects an incoming call and the current session has a
 * user, and otherwise calls framework.calls.dismiss(). Construction subscribes to the selection
 * stream at once. Each emission reads the session, launches the call destination, presents the
 * call, then runs the callback from framework.calls.activity after a delay on the main looper.
 * dismiss() drops both the subscription and any queued callback.
 */
package app.call.incoming

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.events2.Event as IncomingEvent
import app.di.AppComponents
import app.navigation2.Destination
import app.player.PlayerController

class IncomingCallManager(
    private val context: Context,
    private val framework: AppComponents,
    playerController: PlayerController
) {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The stored value is a function; invoking it in dismiss() ends the subscription.
     */
    private val subscription = playerController.observeSelection().subscribe(IncomingCallCallback())

    /**
     * Stops following the player's incoming calls and drops a pending delayed step; a call screen
     * already open stays.
     */
    fun dismiss() {
        subscription()
        handler.removeCallbacksAndMessages(null)
    }

    private inner class IncomingCallCallback : (IncomingEvent.ReportEventOne?) -> Unit {

        override fun invoke(call: IncomingEvent.ReportEventOne?) {
            // Reads the current session once per call.
            framework.sessions.current().observe { session ->
                if (call != null && session.userId != null) {
                    Destination.CallDestination.launch(context)
                    val activity = framework.calls.activity(this@IncomingCallManager)
                    framework.calls.present(call)

                    handler.postDelayed(
                        { activity() },
                        DELAY)
                } else {
                    framework.calls.dismiss()
                }
            }
        }

    }

    companion object {
        /**
         * Milliseconds between presenting the call and running the screen callback.
         */
        private const val DELAY = 100L
    }

}
