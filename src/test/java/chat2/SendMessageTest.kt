package chat2

import android.app.Activity
import android.view.View
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Writing in a conversation: a text is sent and shown, a long press on the partner's message
 * replies to it, and a long press on an own message edits it; an own message is deleted after
 * confirming, and the whole history is cleared from the toolbar.
 */
@RunWith(RobolectricTestRunner::class)
class SendMessageTest : WithBackend() {

    /** The server's messages to or from [user] (the class's tests share one server). */
    private fun messagesOf(user: Account) =
        synchronized(backend.state.lock) { backend.state.messages.filter { it.fromId == user.id || it.toId == user.id } }

    /**
     * The texts in the server's order, oldest first.
     */
    private fun texts(user: Account) = messagesOf(user).map { it.text }

    /**
     * Signs a user in, lets another user, Bob, write [text] to them and opens the conversation
     * with Bob from the chat list; returns the signed-in user and the chat screen.
     */
    private fun openChatAfterMessageFromBob(text: String): Pair<Account, Activity> {
        val me = Account(backend, "Alice")
        val main = AppRun.signIn(me)!!
        val bob = Account(backend, "Bob", avatar = false)
        bob.call("v1/androidchat/send_text", "user_id" to me.id, "text" to text)
        return me to AppRun.openChat(main, bob)
    }

    @Test
    fun textIsSentRepliedAndEdited() {
        val (me, chat) = openChatAfterMessageFromBob("How are you?")
        AppRun.await { AppRun.texts(chat).contains("How are you?") }

        AppRun.viewWithText(chat, "How are you?").performLongClick()
        // The long press shows the message actions, reply among them.
        AppRun.click(chat.findViewById(R.id.reply)!!)
        assertTrue(AppRun.texts(chat).toString(), AppRun.texts(chat).contains("Reply to Bob"))
        AppRun.sendMessage(chat, "Fine")
        AppRun.await { texts(me).contains("Fine") }
        // The reply is the newest message of the conversation.
        val reply = messagesOf(me).last()
        assertEquals("How are you?", reply.replyTo?.text)
        AppRun.await { AppRun.texts(chat).contains("Fine") }

        AppRun.viewWithText(chat, "Fine").performLongClick()
        AppRun.click(chat.findViewById(R.id.edit)!!)
        AppRun.sendMessage(chat, "Fine, thanks")
        // Editing replaces the text in place: still exactly two messages, the first unchanged.
        AppRun.await { texts(me) == listOf("How are you?", "Fine, thanks") }
        AppRun.await { AppRun.texts(chat).contains("Fine, thanks") }
        // The old text is gone from the screen, not just joined by the new one.
        assertTrue(!AppRun.texts(chat).contains("Fine"))
    }

    @Test
    fun ownMessageIsDeletedAndHistoryCleared() {
        val (me, chat) = openChatAfterMessageFromBob("Hi")
        AppRun.sendMessage(chat, "Oops")
        AppRun.await { AppRun.texts(chat).contains("Oops") && texts(me).contains("Oops") }

        // Only own messages can be deleted.
        AppRun.viewWithText(chat, "Hi").performLongClick()
        // The partner's message offers no delete.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.delete)!!.visibility)
        AppRun.viewWithText(chat, "Oops").performLongClick()
        AppRun.click(chat.findViewById(R.id.delete)!!)
        AppRun.answerDialog("Delete")
        // Only the partner's message is left on the server.
        AppRun.await { texts(me) == listOf("Hi") }
        AppRun.await { !AppRun.texts(chat).contains("Oops") }

        AppRun.click(chat.findViewById(R.id.clear_history)!!)
        AppRun.answerDialog("Yes")
        // Clearing the history hides every message of the conversation for this user rather than
        // deleting it.
        AppRun.await { messagesOf(me).all { me.id in it.hiddenFor } }
        AppRun.await { !AppRun.texts(chat).contains("Hi") }
        assertFalse(AppRun.texts(chat).contains("Hi"))
    }
}
