package app.components.call

import android.Manifest
import android.view.View
import app.call.CallFragment
import app.call.outgoing.OutgoingCallFragment
import backend.BackendServer
import chat.ChatRun
import chat.Peer
import love.magicmirror.R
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
 * A video call started from the chat toolbar rings as the outgoing call screen and becomes the
 * active call when the partner answers.
 */
@RunWith(RobolectricTestRunner::class)
class StartVideoCallTest {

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
    fun callFromChatRingsThenIsAnswered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        ChatRun.signInAndLaunch("alice@example.com", "Alice")
        val bob = Peer(backend, "bob@example.com", "Bob")
        val chat = ChatRun.openChat(bob.id)
        ChatRun.waitFor { chat.findViewById<View>(R.id.video_call)!!.visibility == View.VISIBLE }

        ChatRun.click(chat.findViewById(R.id.video_call)!!)
        ChatRun.answerDialog("Yes")
        val call = ChatRun.follow()!!
        assertEquals(CallActivity::class.java, call.javaClass)
        ChatRun.waitFor { AppRun.texts(call).contains("Calling Bob…") }
        assertTrue(AppRun.fragments(call).contains(OutgoingCallFragment::class.java.name))
        val record = synchronized(backend.state.lock) { backend.state.calls.values.single() }
        assertEquals(bob.id, record.calleeId)

        bob.call("v1/chat/join_call", "call_id" to record.id)
        ChatRun.waitFor { AppRun.fragments(call).contains(CallFragment::class.java.name) }
        assertEquals("active", synchronized(backend.state.lock) { record.state })
    }
}
