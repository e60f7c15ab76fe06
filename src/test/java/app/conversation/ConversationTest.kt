package app.conversation

import backend.BackendServer
import chat.ChatFragment
import chat.ChatRun
import chat.Peer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/**
 * Opening a conversation shows its history under the partner's name, reports the shown message
 * read and shows when the partner is typing.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationTest {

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
    fun historyIsShownReadAndTypingIndicated() {
        ChatRun.signInAndLaunch("alice@example.com", "Alice")
        val alice = ChatRun.userId(backend, "alice@example.com")
        val bob = Peer(backend, "bob@example.com", "Bob")
        bob.call("v1/androidchat/send_text", "user_id" to alice, "text" to "Hi Alice")

        val chat = ChatRun.openChat(bob.id)
        ChatRun.waitFor { AppRun.texts(chat).contains("Hi Alice") }
        assertTrue(AppRun.fragments(chat).contains(ChatFragment::class.java.name))
        assertTrue(AppRun.texts(chat).contains("Bob"))
        ChatRun.waitFor { synchronized(backend.state.lock) { backend.state.messages.single().status } == "read" }

        ChatRun.waitFor { backend.state.isConnected(alice) }
        bob.call("v1/chat/report_typing", "user_id" to alice, "typing" to true)
        ChatRun.waitFor { AppRun.texts(chat).contains("typing…") }
        assertEquals(1, AppRun.texts(chat).count { it == "Hi Alice" })
    }
}
