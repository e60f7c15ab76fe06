package chat2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import chat.ChatRun
import chat.Peer
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppRun
import java.io.File

/**
 * A picture picked from the gallery with the chat's photo button is sent as an image message.
 */
@RunWith(RobolectricTestRunner::class)
class SendImageTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun pickedPictureIsSent() {
        ChatRun.signInAndLaunch("alice@example.com", "Alice")
        val bob = Peer(backend, "bob@example.com", "Bob")
        val chat = ChatRun.openChat(bob.id)

        ChatRun.click(chat.findViewById(R.id.photo)!!)
        find(ShadowDialog.getLatestDialog().window!!.decorView, "Gallery")!!.performClick()
        AppRun.settle()
        val pick = shadowOf(chat).nextStartedActivityForResult
        val picture = File(chat.cacheDir, "picked.png")
        val image = java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB)
        javax.imageio.ImageIO.write(image, "png", picture)
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        ChatRun.waitFor { synchronized(backend.state.lock) { backend.state.messages.any { it.type == "image" } } }
        val sent = synchronized(backend.state.lock) { backend.state.messages.single() }
        assertEquals(bob.id, sent.toId)
    }
}
