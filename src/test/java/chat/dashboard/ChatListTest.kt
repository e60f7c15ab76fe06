package chat.dashboard

import app.screen.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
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
 * The chat tab of the main screen lists the conversations, the unread one with its last message.
 */
@RunWith(RobolectricTestRunner::class)
class ChatListTest : WithBackend() {

    @Test
    fun chatTabListsConversationWithUnreadMessage() {
        val alice = Account(backend, "Alice")
        val main = AppRun.signIn(alice)
        assertEquals(MainActivity::class.java, main?.javaClass)
        val bob = Account(backend, "Bob", avatar = false)
        bob.call("v1/androidchat/send_text", "user_id" to alice.id, "text" to "Hello Alice")

        main!!.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.action_chat
        AppRun.await { AppRun.texts(main).contains("Hello Alice") }
        assertTrue(AppRun.fragments(main).contains(ChatDashboardFragment::class.java.name))
        assertTrue(AppRun.texts(main).contains("Bob"))
    }
}
