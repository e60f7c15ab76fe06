/*
 * Each test signs in the callee with signIn, which prepares call media and waits for the backend
 * to see the socket. Another account then starts a video call through v1/chat/start_call. The
 * tests watch the backend's call state, read under the lock, and the EXTRA_TEXT of notifications
 * posted to the shadow NotificationManager. Most checks use await, because the app reacts to
 * socket events asynchronously.
 */
package app.player

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.components.call.CallActivity
import app.di2.AppComponent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Incoming calls the user cannot take: a second call while one rings is left as busy, calls are
 * declined while the user takes none, a caller who hangs up first leaves a missed call, and
 * tapping a ringing call's notification opens the call without answering it.
 */
@RunWith(RobolectricTestRunner::class)
class CallRulesTest : WithBackend() {

    /**
     * Returns the signed-in account's id only once its socket is connected, so calls placed next
     * can reach the app.
     */
    private fun signIn(name: String): Int {
        AppRun.prepareCallMedia()
        val id = Account(backend, name).also { AppRun.signIn(it) }.id
        AppRun.await { backend.state.isConnected(id) }
        return id
    }

    /**
     * The start_call reply is cast to JSONObject. Its "id" is the key of the call in
     * backend.state.calls.
     */
    private fun call(from: Account, to: Int): String =
        (from.call("v1/chat/start_call", "user_id" to to, "call_type" to "video") as JSONObject).getString("id")

    /**
     * getValue throws NoSuchElementException for an id that the backend does not hold.
     */
    private fun state(callId: String) = synchronized(backend.state.lock) { backend.state.calls.getValue(callId).state }

    /**
     * Notifications that have no EXTRA_TEXT are dropped rather than failing.
     */
    private fun notificationTexts(): List<String> =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.mapNotNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() }

    @Test
    fun secondCallWhileOneRingsIsBusyAndMissed() {
        val alice = signIn("Alice")
        val bob = Account(backend, "Bob", avatar = false)
        val carol = Account(backend, "Carol")
        val first = call(bob, alice)
        // The test waits until the first call's screen is shown, so that the second call arrives
        // while one is already ringing.
        AppRun.await { AppRun.follow() is CallActivity }

        val second = call(carol, alice)
        AppRun.await { state(second) == "rejected" }
        AppRun.await { notificationTexts().contains("You missed a video call from Carol") }
        // The first call must still be ringing, unaffected by the rejected second call.
        AppRun.await { state(first) == "ringing" }
    }

    @Test
    fun callsAreDeclinedWhileTheUserTakesNone() {
        val dave = signIn("Dave")
        // Turning off receiveCalls in local settings must make the app reject the call without
        // showing CallActivity.
        AppComponent.framework.stores.localSettings().update { it.copy(receiveCalls = false) }
        val erin = Account(backend, "Erin")
        val callId = call(erin, dave)
        AppRun.await { state(callId) == "rejected" }
        AppRun.await { notificationTexts().contains("You missed a video call from Erin") }
        assertTrue(AppRun.follow() !is CallActivity)
    }

    @Test
    fun callerHangingUpFirstLeavesAMissedCall() {
        val frank = signIn("Frank")
        val gina = Account(backend, "Gina")
        val callId = call(gina, frank)
        // follow may return null on later polls, so the last non-null activity is kept with ?:.
        // The loop ends once that activity is a CallActivity.
        val screen = run { var shown: android.app.Activity? = null; AppRun.await { shown = AppRun.follow() ?: shown; shown is CallActivity }; shown!! }

        gina.call("v1/chat/leave_call", "call_id" to callId, "reason" to "canceled")
        AppRun.await { notificationTexts().contains("You missed a video call from Gina") }
        // The call screen must close by itself once the caller has left.
        AppRun.await { screen.isFinishing }
    }

    @Test
    fun tappingTheRingingCallNotificationDoesNotAnswerIt() {
        val hana = signIn("Hana")
        val ivan = Account(backend, "Ivan")
        val callId = call(ivan, hana)
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Finds the first posted notification whose category is CATEGORY_CALL, if there is one.
        fun ringing() = shadowOf(manager).allNotifications.firstOrNull { it.category == Notification.CATEGORY_CALL }
        AppRun.await { ringing() != null }

        // Sending the content intent stands for the user tapping the notification.
        ringing()!!.contentIntent.send()
        val screen = AppRun.follow()!!
        assertTrue(screen is CallActivity)
        // The call must still be ringing after the tap, so opening the screen did not answer it.
        assertEquals("ringing", state(callId))
    }
}
