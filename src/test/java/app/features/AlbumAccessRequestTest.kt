/*
 * Puts a photo into the owner's private album through a direct multipart upload. It then signs the
 * viewer in straight onto the owner's profile by link and walks the access label through a request
 * and a cancel. Each step is checked twice: through the backend's access records for this viewer
 * and album, and through the label's text and colour. The class runs on a tall 411×2000 dp screen.
 */
package app.features

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.screen.profile.ProfileViewActivity
import love.magicmirror.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.Account
import start.AppRun
import start.WithBackend
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Another user's private album on their profile: the access label asks for access, the server
 * keeps the pending request and the label turns pending; cancelling withdraws the request.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class AlbumAccessRequestTest : WithBackend() {

    /** Uploads a plain picture into [account]'s private album, as that user's phone would. */
    private fun addPrivatePhoto(account: Account) {
        // A blank 300×300 RGB PNG built in memory; only its being a valid image matters.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("auth_token", account.token)
            .addFormDataPart("album_id", account.record.privateAlbum.id)
            .addFormDataPart("file", "photo.png", png.toRequestBody("image/png".toMediaType())).build()
        // The upload goes straight to the backend's endpoint with the account token, not through
        // the app's screens.
        val answer = OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "v1/upload/album_image").post(form).build()).execute()
            .use { JSONObject(it.body!!.string()) }
        // The whole server answer is the failure message, so a refused upload shows why.
        assertTrue(answer.toString(), answer.getBoolean("success"))
    }

    /**
     * Matches the album by identity (===) with the owner's private album object and returns the
     * statuses, an empty list when there is no request.
     */
    private fun pending(me: Account, owner: Account) = synchronized(backend.state.lock) {
        backend.state.accesses.filter { it.requesterId == me.id && it.album === owner.record.privateAlbum }.map { it.status }
    }

    private fun color(label: TextView, id: Int) = ContextCompat.getColor(label.context, id)

    @Test
    fun requestAndCancelAccess() {
        val owner = Account(backend, "Olga")
        addPrivatePhoto(owner)
        val me = Account(backend, "Max")
        val profile = AppRun.signIn(me, "https://magicmirror.love/@" + owner.username) as ProfileViewActivity
        val albums = profile.findViewById<ViewGroup>(R.id.albums)
        // The empty public album is left out of the strip.
        AppRun.await { albums.childCount == 1 }
        // Only the private album is in the strip, and tapping it shows its access label.
        AppRun.click(albums.getChildAt(0))

        val label = profile.findViewById<TextView>(R.id.access_status)
        // Before any request the label reads "private" in the neutral colour; colours are resolved
        // from resources so that actual colour values are compared.
        AppRun.await { label.text.toString() == "private" && label.currentTextColor == color(label, R.color.status_neutral) }
        AppRun.click(label)
        // The dialog texts are the assertion message, so a failure shows what was asked instead.
        assertTrue(AppRun.dialogTexts().toString(), AppRun.dialogTexts().contains("Ask ${owner.username} for access to the album private?"))
        AppRun.answerDialog("Request access")
        AppRun.await { pending(me, owner) == listOf("pending") }
        AppRun.await { label.currentTextColor == color(label, R.color.status_yellow) }

        AppRun.click(label)
        assertTrue(AppRun.dialogTexts().toString(), AppRun.dialogTexts().contains("Cancel your request to ${owner.username} for the album private?"))
        AppRun.answerDialog("Yes")
        // Cancelling removes the record rather than changing its status, so the list must end
        // empty.
        AppRun.await { pending(me, owner).isEmpty() }
        AppRun.await { label.currentTextColor == color(label, R.color.status_neutral) }
        // The text stays "private" throughout; only the colour marks the pending state.
        assertEquals("private", label.text.toString())
    }
}
