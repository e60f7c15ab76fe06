package app.player

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import app.components.call.CallActivity
import app.di2.AppComponent
import backend.BackendServer
import chat.ChatRun
import chat.Peer
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRun

/**
 * Incoming calls the user cannot take: a second call while one rings is left as busy, calls are
 * declined while the user takes none, and a caller who hangs up first leaves a missed call.
 */
@RunWith(RobolectricTestRunner::class)
class CallRulesTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun signIn(email: String, name: String): Int {
        ChatRun.signInAndLaunch(email, name)
        val id = ChatRun.userId(backend, email)
        ChatRun.waitFor { backend.state.isConnected(id) }
        return id
    }

    private fun call(from: Peer, to: Int): String =
        (from.call("v1/chat/start_call", "user_id" to to, "call_type" to "video") as JSONObject).getString("id")

    private fun state(callId: String) = synchronized(backend.state.lock) { backend.state.calls.getValue(callId).state }

    private fun notificationTexts(): List<String> =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.mapNotNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() }

    @Test
    fun secondCallWhileOneRingsIsBusyAndMissed() {
        val alice = signIn("alice@example.com", "Alice")
        val bob = Peer(backend, "bob@example.com", "Bob")
        val carol = Peer(backend, "carol@example.com", "Carol").apply { uploadAvatar() }
        val first = call(bob, alice)
        ChatRun.waitFor { ChatRun.follow() is CallActivity }

        val second = call(carol, alice)
        ChatRun.waitFor { state(second) == "rejected" }
        ChatRun.waitFor { notificationTexts().contains("You missed a video call from Carol") }
        assertEquals("waiting", state(first))
    }

    @Test
    fun callsAreDeclinedWhileTheUserTakesNone() {
        val dave = signIn("dave@example.com", "Dave")
        AppComponent.framework.stores.localSettings().update { it.copy(receiveCalls = false) }
        val erin = Peer(backend, "erin@example.com", "Erin").apply { uploadAvatar() }
        val callId = call(erin, dave)
        ChatRun.waitFor { state(callId) == "rejected" }
        ChatRun.waitFor { notificationTexts().contains("You missed a video call from Erin") }
        assertTrue(ChatRun.follow() !is CallActivity)
    }

    @Test
    fun callerHangingUpFirstLeavesAMissedCall() {
        val frank = signIn("frank@example.com", "Frank")
        val gina = Peer(backend, "gina@example.com", "Gina").apply { uploadAvatar() }
        val callId = call(gina, frank)
        val screen = run { var shown: android.app.Activity? = null; ChatRun.waitFor { shown = ChatRun.follow() ?: shown; shown is CallActivity }; shown!! }

        gina.call("v1/chat/leave_call", "call_id" to callId, "reason" to "canceled")
        ChatRun.waitFor { notificationTexts().contains("You missed a video call from Gina") }
        ChatRun.waitFor { screen.isFinishing }
    }
}
