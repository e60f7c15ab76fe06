/*
 * Opens a chat with Bob and picks a picture from the gallery with the photo button. It then checks
 * on the backend that one image message addressed to Bob was stored.
 */
package chat2

import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * A picture picked from the gallery with the chat's photo button is sent as an image message.
 */
@RunWith(RobolectricTestRunner::class)
class SendImageTest : WithBackend() {

    @Test
    fun pickedPictureIsSent() {
        val me = Account(backend, "Alice")
        val main = AppRun.signIn(me)!!
        val bob = Account(backend, "Bob", avatar = false)
        // Bob's message gives Alice a conversation to open.
        bob.call("v1/androidchat/send_text", "user_id" to me.id, "text" to "Hi")
        val chat = AppRun.openChat(main, bob)

        AppRun.click(chat.findViewById(R.id.photo)!!)
        AppRun.clickInDialog("Gallery")
        AppRun.pickFromGallery(chat, 300)

        AppRun.await { synchronized(backend.state.lock) { backend.state.messages.any { it.type == "image" } } }
        // single() also asserts that exactly one image message was sent.
        val sent = synchronized(backend.state.lock) { backend.state.messages.single { it.type == "image" } }
        assertEquals(bob.id, sent.toId)
    }
}
