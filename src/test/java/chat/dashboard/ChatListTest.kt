/*
 * Signs Alice in and waits for her socket connection. It then sends her messages from two new
 * accounts through the backend and checks the chat tab. Bob's message must raise the chat badge to
 * one and appear under his name in the list. Cleo's later first message must enter the list while
 * it is already showing.
 */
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
 * The chat tab of the main screen lists the conversations, the unread one with its last message,
 * counted on the tab's badge; a first message from a new partner enters the list live.
 */
@RunWith(RobolectricTestRunner::class)
class ChatListTest : WithBackend() {

    @Test
    fun chatTabListsConversationWithUnreadMessage() {
        val alice = Account(backend, "Alice")
        val main = AppRun.signIn(alice)
        assertEquals(MainActivity::class.java, main?.javaClass)
        // Bob's message is sent only once Alice is connected, so it arrives while the app is
        // running.
        AppRun.await { backend.state.isConnected(alice.id) }
        val bob = Account(backend, "Bob", avatar = false)
        bob.call("v1/androidchat/send_text", "user_id" to alice.id, "text" to "Hello Alice")

        val tabs = main!!.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        AppRun.await { tabs.getBadge(R.id.action_chat)?.isVisible == true }
        assertEquals(1, tabs.getBadge(R.id.action_chat)!!.number)
        tabs.selectedItemId = R.id.action_chat
        AppRun.await { AppRun.texts(main).contains("Hello Alice") }
        assertTrue(AppRun.fragments(main).contains(ChatDashboardFragment::class.java.name))
        assertTrue(AppRun.texts(main).contains("Bob"))

        Account(backend, "Cleo", avatar = false).call("v1/androidchat/send_text", "user_id" to alice.id, "text" to "Hi, I am Cleo")
        AppRun.await { AppRun.texts(main).contains("Hi, I am Cleo") }
        assertTrue(AppRun.texts(main).contains("Cleo"))
    }
}
