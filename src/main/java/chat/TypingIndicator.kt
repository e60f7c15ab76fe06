/*
 * Turns typing events for one chat into show and hide calls on listener. Every true event restarts
 * a 7000 ms hide timer, so the indicator clears on its own if no further event arrives. A false
 * event cancels the timer. cancel stops both the subscription and the timer.
 */
package chat

import android.os.SystemClock
import app.di.AppComponents
import scheduler.Schedulers

class TypingIndicator(
    framework: AppComponents,
    private val chatId: Int,
    private val listener: (Boolean) -> Unit
) {
    /**
     * Function returned by bind; calling it unsubscribes.
     */
    private val subscription: () -> Unit
    private val hideTimer: Schedulers.Cancellable
    private var shown = false
    private var typingTime = SystemClock.uptimeMillis()

    init {
        subscription =
            framework.data.typingEvents().bind(::incomingEvent)
        hideTimer = framework.schedulers.mainScheduler().schedule(::resetShow)
    }

    /**
     * Stops listening for typing events and drops a pending hide.
     */
    fun cancel() {
        subscription()
        hideTimer.cancel()
    }

    private fun resetShow() {
        shown = false
        listener(false)
    }

    private fun incomingEvent(id: Int, typing: Boolean) {
        if (id == chatId) {
            // The listener fires only on a change, so repeated true events just push the hide time
            // back.
            if (shown != typing) {
                listener(typing)
                shown = typing
            }

            if (typing)
                hideTimer.reschedule(7000)
            else
                hideTimer.cancel()
        }
    }
}
