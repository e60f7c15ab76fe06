/*
 * The first test builds a payload with the backend's own eventJson for a StoredEvent that is never
 * added to state. It hands the payload to c3_2.deliver together with the alert text, then compares
 * the title and text of every posted notification. The second test has two accounts send texts
 * over the API while the app's socket is connected. It finds each notification by its
 * android.conversationTitle extra and taps them in the reverse order of sending.
 */
package app.push

import android.app.NotificationManager
import android.content.Context
import app.screen.chat.conversation.ChatActivity
import backend.StoredEvent
import com.onesignal.c3_2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Account
import start.AppRun
import start.WithBackend

/**
 * A push about a like (the server's stored event as the payload) reaches the app through OneSignal
 * and is shown as a system notification naming the user; tapping a chat message's notification
 * opens the chat with its sender.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest : WithBackend() {

    @Test
    fun likePushIsShown() {
        val mia = Account(backend, "Mia", avatar = false).apply { confirmEmail() }
        val ned = Account(backend, "Ned", avatar = false).apply { confirmEmail() }
        AppRun.signIn(mia)
        // The event as the server stores it, sent only as a push (not over the socket).
        val payload = synchronized(backend.state.lock) {
            val s = backend.state
            s.eventJson(StoredEvent(s.nextId(), mia.id, "new_like", mapOf("user" to s.simpleUserJson(ned.record)), s.now()))
        }
        c3_2.deliver("Ned likes you", JSONObject(payload))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        AppRun.await { shadowOf(manager).allNotifications.isNotEmpty() }
        val posted = shadowOf(manager).allNotifications
        // Comparing whole lists also requires that exactly one notification was posted.
        assertEquals(listOf("New like" to "Ned likes you"), posted.map {
            it.extras.getCharSequence("android.title").toString() to it.extras.getCharSequence("android.text").toString()
        })
    }

    @Test
    fun eachChatNotificationOpensItsSendersChat() {
        val me = Account(backend, "Max", avatar = false)
        AppRun.signIn(me)
        // The app's socket must be connected before anyone sends, or the chat notifications have
        // no way to arrive.
        AppRun.await { backend.state.isConnected(me.id) }
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        fun from(name: String) = shadowOf(manager).allNotifications.firstOrNull { it.extras.getCharSequence("android.conversationTitle")?.toString() == name }
        val quin = Account(backend, "Quin", avatar = false)
        val pia = Account(backend, "Pia", avatar = false)
        for (sender in listOf(quin, pia)) {
            sender.call("v1/androidchat/send_text", "user_id" to me.id, "text" to "Hi from ${sender.name}")
            // Each sender's notification is awaited before the next message is sent, so both are
            // present before any tap.
            AppRun.await { from(sender.name) != null }
        }

        // Tapping in the reverse order of sending shows that each notification opens its own
        // sender's chat and not just the latest one.
        for (sender in listOf(pia, quin)) {
            from(sender.name)!!.contentIntent.send()
            val chat = AppRun.follow()!!
            assertEquals(ChatActivity::class.java, chat.javaClass)
            // getIntExtra returns 0 when user_id is absent.
            assertEquals(sender.id, chat.intent.getIntExtra("user_id", 0))
        }
    }
}
