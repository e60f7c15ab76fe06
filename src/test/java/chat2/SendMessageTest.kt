package chat2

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
import start.AppRun

/**
 * Writing in a conversation: a text is sent and shown, a long press on the partner's message
 * replies to it, and a long press on an own message edits it.
 */
@RunWith(RobolectricTestRunner::class)
class SendMessageTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun texts() = synchronized(backend.state.lock) { backend.state.messages.map { it.text } }

    @Test
    fun textIsSentRepliedAndEdited() {
        ChatRun.signInAndLaunch("alice@example.com", "Alice")
        val bob = Peer(backend, "bob@example.com", "Bob")
        bob.call("v1/androidchat/send_text", "user_id" to ChatRun.userId(backend, "alice@example.com"), "text" to "How are you?")
        val chat = ChatRun.openChat(bob.id)
        ChatRun.waitFor { AppRun.texts(chat).contains("How are you?") }

        ChatRun.viewWithText(chat, "How are you?").performLongClick()
        ChatRun.click(chat.findViewById(R.id.reply)!!)
        ChatRun.send(chat, "Fine")
        ChatRun.waitFor { texts().contains("Fine") }
        val reply = synchronized(backend.state.lock) { backend.state.messages.last() }
        assertEquals("How are you?", reply.replyTo?.text)
        ChatRun.waitFor { AppRun.texts(chat).contains("Fine") }

        ChatRun.viewWithText(chat, "Fine").performLongClick()
        ChatRun.click(chat.findViewById(R.id.edit)!!)
        ChatRun.send(chat, "Fine, thanks")
        ChatRun.waitFor { texts() == listOf("How are you?", "Fine, thanks") }
        ChatRun.waitFor { AppRun.texts(chat).contains("Fine, thanks") }
        assertTrue(!AppRun.texts(chat).contains("Fine"))
    }
}
