package app.socket

import app.di2.AppComponent
import app.events2.Event.ChatMessageEvent
import backend.BackendServer
import chat.ChatRun
import chat.Peer
import org.junit.AfterClass
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.AppRun
import java.util.concurrent.TimeUnit

/**
 * While a screen is shown the socket is signed in: the partner's messages, read receipts and
 * deletions arrive live, and a session the server no longer knows is renewed.
 */
@RunWith(RobolectricTestRunner::class)
class RealtimeTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun held(partnerId: Int): List<ChatMessageEvent> {
        var messages: List<ChatMessageEvent> = emptyList()
        AppComponent.framework.data.chatMessages(partnerId).getValueHolder().observe { messages = it }
        return messages
    }

    @Test
    fun messagesReceiptsAndDeletionsArriveLive() {
        ChatRun.signInAndLaunch("alice@example.com", "Alice")
        val alice = ChatRun.userId(backend, "alice@example.com")
        val bob = Peer(backend, "bob@example.com", "Bob")
        val chat = ChatRun.openChat(bob.id)
        ChatRun.waitFor { backend.state.isConnected(alice) }

        val sent = bob.call("v1/androidchat/send_text", "user_id" to alice, "text" to "Live hello") as org.json.JSONObject
        ChatRun.waitFor { AppRun.texts(chat).contains("Live hello") }

        ChatRun.send(chat, "Hello back")
        ChatRun.waitFor { synchronized(backend.state.lock) { backend.state.messages.any { it.text == "Hello back" } } }
        val mine = synchronized(backend.state.lock) { backend.state.messages.first { it.text == "Hello back" } }
        bob.call("v1/notification/report_read", "event_id" to mine.eventId)
        ChatRun.waitFor { held(bob.id).any { it.id == mine.id && it.status == ChatMessageEvent.MessageStatus.Read } }

        bob.call("v1/chat/remove_message", "message_id" to sent.getString("id"))
        ChatRun.waitFor { !AppRun.texts(chat).contains("Live hello") }
    }

    @Test
    fun sessionUnknownToTheServerIsRenewed() {
        ChatRun.signInAndLaunch("carol@example.com", "Carol")
        val carol = ChatRun.userId(backend, "carol@example.com")
        ChatRun.waitFor { backend.state.isConnected(carol) }
        val old = synchronized(backend.state.lock) { backend.state.sessions.entries.first { it.value == carol }.key }
        synchronized(backend.state.lock) { backend.state.sessions.remove(old) }

        // The socket asks again for its status a minute later.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        ChatRun.waitFor { synchronized(backend.state.lock) { backend.state.sessions.containsValue(carol) } && backend.state.isConnected(carol) }
        var stored: String? = null
        AppComponent.framework.sessionStore.get().observe { stored = it.sessionToken }
        assertNotEquals(old, stored)
    }
}
