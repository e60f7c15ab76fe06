package app.conversation

import chat.ChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Opening a conversation shows its history under the partner's name, reports the shown message
 * read and shows when the partner is typing.
 */
@RunWith(RobolectricTestRunner::class)
class ConversationTest : WithBackend() {

    @Test
    fun historyIsShownReadAndTypingIndicated() {
        val me = Account(backend, "Alice")
        val main = AppRun.signIn(me)!!
        val alice = me.id
        val bob = Account(backend, "Bob", avatar = false)
        // The message is sent before the chat opens, so it arrives as history.
        bob.call("v1/androidchat/send_text", "user_id" to alice, "text" to "Hi Alice")

        val chat = AppRun.openChat(main, bob)
        AppRun.await { AppRun.texts(chat).contains("Hi Alice") }
        assertTrue(AppRun.fragments(chat).contains(ChatFragment::class.java.name))
        assertTrue(AppRun.texts(chat).contains("Bob"))
        // Showing the message reports it read on the server.
        AppRun.await { synchronized(backend.state.lock) { backend.state.messages.single().status } == "read" }

        // Typing reports reach the app only over its live connection, so the test waits for it
        // first.
        AppRun.await { backend.state.isConnected(alice) }
        bob.call("v1/chat/report_typing", "user_id" to alice, "typing" to true)
        AppRun.await { AppRun.texts(chat).contains("typing…") }
        // The typing indicator must not add the message again.
        assertEquals(1, AppRun.texts(chat).count { it == "Hi Alice" })
    }
}
