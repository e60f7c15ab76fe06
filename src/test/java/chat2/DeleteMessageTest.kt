package chat2

import android.view.View
import backend.BackendServer
import chat.ChatRun
import chat.Peer
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/**
 * Deleting an own message after confirming, and clearing the whole history from the toolbar.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteMessageTest {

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
    fun ownMessageIsDeletedAndHistoryCleared() {
        ChatRun.signInAndLaunch("alice@example.com", "Alice")
        val bob = Peer(backend, "bob@example.com", "Bob")
        bob.call("v1/androidchat/send_text", "user_id" to ChatRun.userId(backend, "alice@example.com"), "text" to "Hi")
        val chat = ChatRun.openChat(bob.id)
        ChatRun.send(chat, "Oops")
        ChatRun.waitFor { AppRun.texts(chat).contains("Oops") && texts().contains("Oops") }

        // Only own messages can be deleted.
        ChatRun.viewWithText(chat, "Hi").performLongClick()
        assertEquals(View.GONE, chat.findViewById<View>(R.id.delete)!!.visibility)
        ChatRun.viewWithText(chat, "Oops").performLongClick()
        ChatRun.click(chat.findViewById(R.id.delete)!!)
        ChatRun.answerDialog("Delete")
        ChatRun.waitFor { texts() == listOf("Hi") }
        ChatRun.waitFor { !AppRun.texts(chat).contains("Oops") }

        ChatRun.click(chat.findViewById(R.id.clear_history)!!)
        ChatRun.answerDialog("Yes")
        val alice = ChatRun.userId(backend, "alice@example.com")
        ChatRun.waitFor { synchronized(backend.state.lock) { backend.state.messages.all { alice in it.hiddenFor } } }
        ChatRun.waitFor { !AppRun.texts(chat).contains("Hi") }
        assertFalse(AppRun.texts(chat).contains("Hi"))
    }
}
