package app.call.incoming

import android.Manifest
import android.view.View
import app.call.CallFragment
import app.components.call.CallActivity
import backend.BackendServer
import call.incoming.IncomingCallFragment
import chat.ChatRun
import chat.Peer
import love.magicmirror.R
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
 * A call from another user opens the incoming call screen over the app; accepting joins it.
 */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    @Test
    fun incomingCallIsShownAndAccepted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ChatRun.signInAndLaunch("alice@example.com", "Alice")
        val alice = ChatRun.userId(backend, "alice@example.com")
        ChatRun.waitFor { backend.state.isConnected(alice) }
        val bob = Peer(backend, "bob@example.com", "Bob")
        val callId = (bob.call("v1/chat/start_call", "user_id" to alice, "call_type" to "video") as JSONObject).getString("id")

        var screen: android.app.Activity? = null
        ChatRun.waitFor { ChatRun.follow()?.let { screen = it }; screen != null && AppRun.texts(screen).contains("Incoming video call from Bob") }
        val call = screen!!
        assertEquals(CallActivity::class.java, call.javaClass)
        assertTrue(AppRun.fragments(call).contains(IncomingCallFragment::class.java.name))

        ChatRun.click(call.findViewById(R.id.accept)!!)
        ChatRun.waitFor { AppRun.fragments(call).contains(CallFragment::class.java.name) }
        assertEquals("active", synchronized(backend.state.lock) { backend.state.calls.getValue(callId).state })
    }
}
