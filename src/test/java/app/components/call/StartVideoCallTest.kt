/*
 * Grants camera and microphone, prepares call media and has the partner send a text, so that a
 * chat with them exists to open. Starting a video call from the chat toolbar is confirmed in a
 * dialog and opens CallActivity with the outgoing fragment. It also creates one call record on the
 * backend. The callee joining through the API then switches the screen to CallFragment and the
 * record to active.
 */
package app.components.call

import android.Manifest
import android.view.View
import app.call.CallFragment
import app.call.outgoing.OutgoingCallFragment
import love.magicmirror.R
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
 * A video call started from the chat toolbar rings as the outgoing call screen and becomes the
 * active call when the partner answers.
 */
@RunWith(RobolectricTestRunner::class)
class StartVideoCallTest : WithBackend() {

    @Test
    fun callFromChatRingsThenIsAnswered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        AppRun.prepareCallMedia()
        val me = Account(backend, "Alice")
        val main = AppRun.signIn(me)!!
        val bob = Account(backend, "Bob", avatar = false)
        // The partner's message gives the signed-in user a chat to open with them.
        bob.call("v1/androidchat/send_text", "user_id" to me.id, "text" to "Hi")
        val chat = AppRun.openChat(main, bob)
        // The call button is awaited rather than checked once, because the chat fills in
        // asynchronously.
        AppRun.await { chat.findViewById<View>(R.id.video_call)!!.visibility == View.VISIBLE }

        AppRun.click(chat.findViewById(R.id.video_call)!!)
        AppRun.answerDialog("Yes")
        val call = AppRun.follow()!!
        assertEquals(CallActivity::class.java, call.javaClass)
        AppRun.await { AppRun.texts(call).contains("Calling Bob…") }
        assertTrue(AppRun.fragments(call).contains(OutgoingCallFragment::class.java.name))
        // single requires exactly one call on the server, the one just started.
        val record = synchronized(backend.state.lock) { backend.state.calls.values.single() }
        assertEquals(bob.id, record.calleeId)

        bob.call("v1/chat/join_call", "call_id" to record.id)
        AppRun.await { AppRun.fragments(call).contains(CallFragment::class.java.name) }
        // The same record object is read again under the lock, so this waits for the server to
        // change its state in place.
        AppRun.await { synchronized(backend.state.lock) { record.state } == "active" }
    }
}
