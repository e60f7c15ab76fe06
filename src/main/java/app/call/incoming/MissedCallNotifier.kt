package app.call.incoming

import core.model.interaction.IncomingEvent
import app.notification.Notifier
import app.player.PlayerController

class MissedCallNotifier(
    playerController: PlayerController,
    private val notifier: Notifier
) {
    /**
     * Every state emission produces a notification, because the callback does no filtering.
     */
    private val subscription = playerController.observeState().subscribe(MissedCallCallback())

    private inner class MissedCallCallback : (IncomingEvent.Call) -> Unit {

        override fun invoke(call: IncomingEvent.Call) {
            // Uses only call.user, whatever the call's outcome.
            notifier.showMissedCall(call.user)
        }

    }

}
