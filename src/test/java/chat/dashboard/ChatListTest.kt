package chat.dashboard

import app.screen.main.MainActivity
import backend.BackendServer
import chat.ChatRun
import chat.Peer
import com.google.android.material.bottomnavigation.BottomNavigationView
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
 * The chat tab of the main screen lists the conversations, the unread one with its last message.
 */
@RunWith(RobolectricTestRunner::class)
class ChatListTest {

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
    fun chatTabListsConversationWithUnreadMessage() {
        val main = ChatRun.signInAndLaunch("alice@example.com", "Alice")
        assertEquals(MainActivity::class.java, main?.javaClass)
        val bob = Peer(backend, "bob@example.com", "Bob")
        bob.call("v1/androidchat/send_text", "user_id" to ChatRun.userId(backend, "alice@example.com"), "text" to "Hello Alice")

        main!!.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.action_chat
        ChatRun.waitFor { AppRun.texts(main).contains("Hello Alice") }
        assertTrue(AppRun.fragments(main).contains(ChatDashboardFragment::class.java.name))
        assertTrue(AppRun.texts(main).contains("Bob"))
    }
}
