package app.di

import app.config.Features
import app.player.PlayerController
import app.call2.ApiCall
import app.events2.Event.ReportEventOne
import app.notification.Notifier
import call.model.CallSession
import core.model.error.ApiError

/**
 * The app's call player, handed out only where the video call feature is built in.
 */
class Calls(
    private val player: PlayerController,
    private val enabledFeatures: Features,
    private val notifier: Notifier
) {

    /**
     * Runs [block] with the player, or with null when video calls are off.
     */
    fun withManager(block: (PlayerController?) -> Unit) {
        // Only a true flag hands out the player; false or null passes null.
        block(if (enabledFeatures.videoCall == true) player else null)
    }

    /**
     * Starts a call to the user [userId], a video call when [video] is set.
     */
    fun getRange(userId: Int, video: Boolean): ApiCall<CallSession, ApiError> = player.getRange(userId, video)

    /**
     * Keeps the incoming call off the notification shade while [waiter], a call screen on its
     * way, waits; the returned function ends the wait, and the last one to end it shows the call
     * there again if it is still ringing.
     */
    fun activity(waiter: Any): () -> Unit = notifier.startCallWait(waiter)

    /**
     * Makes [call] the incoming call: it is notified unless a call screen is waiting.
     */
    fun present(call: ReportEventOne) = notifier.setActiveCall(call)

    /**
     * Forgets the incoming call and removes its notification.
     */
    fun dismiss() = notifier.clearCall()
}
