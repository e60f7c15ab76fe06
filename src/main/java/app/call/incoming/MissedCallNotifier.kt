/*
 * Subscribes to the player's state stream as soon as it is constructed, and shows a missed-call
 * notification naming the user of each emitted call report.
 */
package app.call.incoming

import app.events2.Event as IncomingEvent
import app.notification.Notifier
import app.player.PlayerController

class MissedCallNotifier(
    playerController: PlayerController,
    private val notifier: Notifier
) {
    private val subscription = playerController.observeState().subscribe(MissedCallCallback())

    private inner class MissedCallCallback : (IncomingEvent.ReportEventOne) -> Unit {

        override fun invoke(call: IncomingEvent.ReportEventOne) {
            notifier.showMissedCall(call.user)
        }

    }

}
