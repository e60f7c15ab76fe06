/*
 * When invoked, it releases the given listener from the player's `missedCalls`.
 */
package app.player

import app.events2.Event
import kotlin.jvm.internal.Lambda

class RemoveListenerAction(
        private val player: CallManager,
        private val listener: Event.ReportEventOne
) : Lambda<Unit>(0), Function0<Unit> {

    override operator fun invoke() {
        player.missedCalls.release(listener)
    }

}
