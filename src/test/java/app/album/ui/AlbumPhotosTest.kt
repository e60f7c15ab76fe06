package app.album.ui

import android.app.Activity
import app.profile.SignedIn
import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun
import love.magicmirror.R

/**
 * The photo manager of the profile editor: a photo picked from the gallery for the public album
 * is uploaded and shown in its grid; one too small is refused with the reselect dialog.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumPhotosTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /** Opens the profile editor, taps the first album's "add photo" and picks a [size] square JPEG from the gallery. */
    private fun addPhoto(size: Int): Pair<Activity, backend.UserRecord> {
        val (main, user) = SignedIn.profileTab(backend)
        SignedIn.click(main, R.id.edit_profile)
        val edit = SignedIn.follow().get()
        SignedIn.clickRow(edit, edit.getString(R.string.label_add_photo))
        SignedIn.clickInDialog(edit.getString(R.string.photo_source_gallery))
        SignedIn.pickFromGallery(edit, size)
        return edit to user
    }

    @Test
    fun pickedPhotoIsUploadedAndShown() {
        val (edit, user) = addPhoto(400)
        assertEquals(1, user.publicAlbum.images.size)
        assertTrue(SignedIn.find(edit.window.decorView) { it.id == R.id.photo && it.isShown } != null)
    }

    @Test
    fun tooSmallPhotoAsksForAnother() {
        val (edit, user) = addPhoto(50)
        assertTrue(SignedIn.dialogTexts().contains(edit.getString(R.string.image_reselect_small_title)))
        assertTrue(user.publicAlbum.images.isEmpty())
    }
}
