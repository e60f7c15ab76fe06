package app.album

import android.app.Activity
import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import app.navigation2.PhotoViewerRoute
import app.screen.photo.browse.viewer.PhotoViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import app.screen.main.MainActivity
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R

/**
 * The album viewer opens at the photo asked for; the viewer opened with neither a photo nor an
 * album closes.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest : WithBackend() {

    /** Signs [user] in and opens the profile editor from the own profile tab. */
    private fun openEditor(user: Account): Activity {
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        AppRun.click(main.findViewById(R.id.edit_profile))
        // The editor is the activity that this click started.
        return AppRun.follow()!!
    }

    /** Taps the first album's "add photo" in the profile editor [edit] and picks a photo from the gallery. */
    private fun addPhoto(edit: Activity) {
        AppRun.clickRow(edit, edit.getString(R.string.label_add_photo))
        AppRun.clickInDialog(edit.getString(R.string.photo_source_gallery))
        // 400 is the side length, in pixels, of the square photo picked.
        AppRun.pickFromGallery(edit, 400)
    }

    @Test
    fun albumViewerPagesThroughTheAlbum() {
        val user = Account(backend, "Dora")
        val edit = openEditor(user)
        // Each photo is awaited on the server before the next is added, so the album ends with
        // exactly two photos in upload order.
        repeat(2) { count ->
            addPhoto(edit)
            // The server state is read under its lock, since the server changes it while the test
            // waits.
            AppRun.await { synchronized(backend.state.lock) { user.record.publicAlbum.images.size } == count + 1 }
        }
        val album = user.record.publicAlbum
        val second = album.images[1].id
        // Opening at the second photo means the pager must start at index 1 of 2.
        PhotoViewerRoute(user.id, album.id, second).launch(edit)
        val viewer = AppRun.follow()!!
        assertTrue(AppRun.fragments(viewer).contains(AlbumViewerFragment::class.java.name))
        val pager = viewer.findViewById<ViewPager2>(R.id.photo_list)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun viewerWithoutPhotoCloses() {
        // The intent has no extras, so neither a photo nor an album is given.
        val viewer = Robolectric.buildActivity(PhotoViewerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity::class.java)).setup().get()
        // isFinishing right after setup shows the viewer closed itself during setup.
        assertTrue(viewer.isFinishing)
    }
}
