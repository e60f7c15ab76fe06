package app.album.ui

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.screen.main.MainActivity
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R

/**
 * The photo manager of the profile editor: a photo picked from the gallery for the public album
 * is uploaded and shown in its grid; one too small is refused with the reselect dialog.
 */
@RunWith(RobolectricTestRunner::class)
class AlbumPhotosTest : WithBackend() {

    /** Opens the profile editor, taps the first album's "add photo" and picks a [size] square JPEG from the gallery. */
    private fun addPhoto(size: Int): Pair<Activity, Account> {
        val user = Account(backend, "Dora")
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        AppRun.click(main.findViewById(R.id.edit_profile))
        val edit = AppRun.follow()!!
        AppRun.clickRow(edit, edit.getString(R.string.label_add_photo))
        AppRun.clickInDialog(edit.getString(R.string.photo_source_gallery))
        AppRun.pickFromGallery(edit, size)
        return edit to user
    }

    @Test
    fun pickedPhotoIsUploadedAndShown() {
        val (edit, user) = addPhoto(400)
        // The server must hold the photo first; then a shown photo view must appear in the editor.
        AppRun.await { synchronized(backend.state.lock) { user.record.publicAlbum.images.size } == 1 }
        // isShown also requires every parent to be visible, not only the photo view itself.
        AppRun.await { AppRun.find(edit.window.decorView) { it.id == R.id.photo && it.isShown } != null }
    }

    @Test
    fun tooSmallPhotoAsksForAnother() {
        // A 50-pixel square is refused, where 400 in the test above is accepted.
        val (edit, user) = addPhoto(50)
        assertTrue(AppRun.dialogTexts().contains(edit.getString(R.string.image_reselect_small_title)))
        // Checked without waiting: the refusal leaves the server album empty.
        assertTrue(user.record.publicAlbum.images.isEmpty())
    }
}
