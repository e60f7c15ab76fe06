/*
 * Both tests sign accounts into the shared backend and poll the app's visible texts with
 * AppRun.await. Backend state is always read and changed inside backend.state.lock. The second
 * test changes the JVM default time zone and inserts a message straight into backend state. It
 * undoes both in finally, so later tests see neither.
 */
package app.conversation

import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.HOUR_IN_MILLIS
import backend.Message
import chat.ChatFragment
import java.util.SimpleTimeZone
import java.util.TimeZone
import love.magicmirror.R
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
        // The message is sent before the chat is opened, so it reaches the screen as history.
        bob.call("v1/androidchat/send_text", "user_id" to alice, "text" to "Hi Alice")

        val chat = AppRun.openChat(main, bob)
        AppRun.await { AppRun.texts(chat).contains("Hi Alice") }
        assertTrue(AppRun.fragments(chat).contains(ChatFragment::class.java.name))
        assertTrue(AppRun.texts(chat).contains("Bob"))
        // single() needs exactly one stored message, so any extra message fails this wait with an
        // exception.
        AppRun.await { synchronized(backend.state.lock) { backend.state.messages.single().status } == "read" }

        // Typing is reported only after the app's socket is connected, because the indicator can
        // only arrive over that connection.
        AppRun.await { backend.state.isConnected(alice) }
        bob.call("v1/chat/report_typing", "user_id" to alice, "typing" to true)
        AppRun.await { AppRun.texts(chat).contains("typing…") }
        // The history message must still appear exactly once after the typing update redraws the
        // chat.
        assertEquals(1, AppRun.texts(chat).count { it == "Hi Alice" })
    }

    @Test
    fun separatorSaysTodayAfterLocalMidnight() {
        // A zone east of UTC whose midnight came before UTC's last midnight while it is still the
        // same day there now: ahead by half the time left in the UTC day, at most ten hours. The
        // message was sent between the two midnights: today here, yesterday in UTC.
        val now = System.currentTimeMillis()
        // Worked example: if now is 20:00 UTC, utcMidnight is 00:00 today and 4 h of the UTC day
        // remain. Then ahead = min(10 h, 2 h) = 2 h. The message is stamped utcMidnight − 1 h,
        // which is 23:00 UTC yesterday but 01:00 today in the +2 h zone, where it is now 22:00.
        val utcMidnight = now - now % DAY_IN_MILLIS
        val ahead = minOf(10 * HOUR_IN_MILLIS, (utcMidnight + DAY_IN_MILLIS - now) / 2)
        val zone = TimeZone.getDefault()
        // SimpleTimeZone takes its raw offset as an Int of milliseconds. The 10 h cap keeps it at
        // most 36,000,000.
        TimeZone.setDefault(SimpleTimeZone(ahead.toInt(), "ahead"))
        val me = Account(backend, "Alice")
        val bob = Account(backend, "Bob", avatar = false)
        // The message is added to state directly rather than through the send API, so that its
        // timestamp can be chosen.
        val message = synchronized(backend.state.lock) {
            val s = backend.state
            Message(s.nextId(), s.nextId(), bob.id, me.id, "text", "Still up?", null, null, utcMidnight - ahead / 2).also { s.messages.add(it) }
        }
        try {
            val main = AppRun.signIn(me)!!
            val chat = AppRun.openChat(main, bob)
            AppRun.await { AppRun.texts(chat).contains("Still up?") }
            // Formatting the "today" string with an empty argument leaves only its fixed text. The
            // separator must begin with that text.
            val today = chat.getString(R.string.chat_time_today, "")
            assertTrue(AppRun.texts(chat).toString(), AppRun.texts(chat).any { it.startsWith(today) })
        } finally {
            TimeZone.setDefault(zone)
            synchronized(backend.state.lock) { backend.state.messages.remove(message) }
        }
    }
}
