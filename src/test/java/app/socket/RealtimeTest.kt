/*
 * Tests the app's live socket against the test backend. Each test signs in and waits until the
 * backend reports the user connected. It then acts as another account or edits backend state, and
 * waits for the app to react: chat texts appearing and vanishing, a message status in the app's
 * data layer, the interactions badge, or a new session token.
 */
package app.socket

import app.di2.AppComponent
import app.events2.Event.ChatMessageEvent
import com.google.android.material.bottomnavigation.BottomNavigationView
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.Account
import start.AppRun
import start.WithBackend
import java.util.concurrent.TimeUnit

/**
 * While a screen is shown the socket is signed in: the partner's messages, read receipts and
 * deletions arrive live, a like raises the interactions badge, and a session the server no longer
 * knows is renewed.
 */
@RunWith(RobolectricTestRunner::class)
class RealtimeTest : WithBackend() {

    /**
     * Reads the messages held for partnerId by observing the value holder once. The list is filled
     * only if the callback runs before observe returns; otherwise it stays empty.
     */
    private fun held(partnerId: Int): List<ChatMessageEvent> {
        var messages: List<ChatMessageEvent> = emptyList()
        AppComponent.framework.data.chatMessages(partnerId).getValueHolder().observe { messages = it }
        return messages
    }

    @Test
    fun messagesReceiptsAndDeletionsArriveLive() {
        val me = Account(backend, "Alice")
        val main = AppRun.signIn(me)!!
        val alice = me.id
        val bob = Account(backend, "Bob", avatar = false)
        // Gives the conversation a message before the chat screen is opened.
        bob.call("v1/androidchat/send_text", "user_id" to alice, "text" to "Hi")
        val chat = AppRun.openChat(main, bob)
        AppRun.await { backend.state.isConnected(alice) }

        // The answer is kept as JSON because its id is needed later to remove this message.
        val sent = bob.call("v1/androidchat/send_text", "user_id" to alice, "text" to "Live hello") as org.json.JSONObject
        AppRun.await { AppRun.texts(chat).contains("Live hello") }

        AppRun.sendMessage(chat, "Hello back")
        AppRun.await { synchronized(backend.state.lock) { backend.state.messages.any { it.text == "Hello back" } } }
        // The read report names the backend's eventId of Alice's message. The app must then mark
        // its held copy, matched by id, as Read.
        val mine = synchronized(backend.state.lock) { backend.state.messages.first { it.text == "Hello back" } }
        bob.call("v1/notification/report_read", "event_id" to mine.eventId)
        AppRun.await { held(bob.id).any { it.id == mine.id && it.status == ChatMessageEvent.MessageStatus.Read } }

        bob.call("v1/chat/remove_message", "message_id" to sent.getString("id"))
        // Removing the message on the server must take it off the open chat screen without any
        // action in the app.
        AppRun.await { !AppRun.texts(chat).contains("Live hello") }
    }

    @Test
    fun likeRaisesTheInteractionsBadgeLive() {
        val me = Account(backend, "Ada")
        val main = AppRun.signIn(me)!!
        AppRun.await { backend.state.isConnected(me.id) }
        val badges = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        Account(backend, "Eli", avatar = false).call("v1/user/like", "user_id" to me.id)
        AppRun.await { badges.getBadge(R.id.action_interactions)?.isVisible == true }
        assertEquals(1, badges.getBadge(R.id.action_interactions)!!.number)
    }

    @Test
    fun sessionUnknownToTheServerIsRenewed() {
        val carol = Account(backend, "Carol").also {
            // Only the phone under test is signed in: the session of the sign-up ends.
            it.call("v1/auth/logout")
            AppRun.signIn(it)
        }.id
        AppRun.await { backend.state.isConnected(carol) }
        // After the logout, the only session the backend holds for Carol is her app's. Removing it
        // leaves the server without that session.
        val old = synchronized(backend.state.lock) { backend.state.sessions.entries.first { it.value == carol }.key }
        synchronized(backend.state.lock) { backend.state.sessions.remove(old) }

        // The socket asks again for its status a minute later.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        // Renewal shows as Carol having a session again and being connected. The token the app
        // stores must then differ from the removed one.
        AppRun.await { synchronized(backend.state.lock) { backend.state.sessions.containsValue(carol) } && backend.state.isConnected(carol) }
        var stored: String? = null
        AppComponent.framework.sessionStore.get().observe { stored = it.sessionToken }
        assertNotEquals(old, stored)
    }
}
