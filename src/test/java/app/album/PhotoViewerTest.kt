package app.album

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.navigation2.PhotoViewerRoute
import app.profile.SignedIn
import app.screen.photo.browse.viewer.PhotoViewerActivity
import backend.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.AppRun
import love.magicmirror.R

/**
 * A photo of the own album, tapped in the profile editor's grid, opens full screen in the photo
 * viewer; the album viewer opens at the photo asked for; the viewer opened with neither a photo
 * nor an album closes.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest {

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
    fun tappedPhotoOpensFullScreen() {
        val (main, user) = SignedIn.profileTab(backend)
        SignedIn.click(main, R.id.edit_profile)
        val edit = SignedIn.follow().get()
        SignedIn.clickRow(edit, edit.getString(R.string.label_add_photo))
        SignedIn.clickInDialog(edit.getString(R.string.photo_source_gallery))
        SignedIn.pickFromGallery(edit, 400)
        val grid = SignedIn.find(edit.window.decorView) { it.id == R.id.photo_list } as RecyclerView
        SignedIn.click(grid.getChildAt(0))
        val viewer = SignedIn.follow().get()
        assertTrue(AppRun.fragments(viewer).contains(PhotoViewerFragment::class.java.name))
        assertEquals(user.publicAlbum.images.single().id, viewer.intent.getStringExtra("url")!!.substringAfterLast('/'))
    }

    @Test
    fun albumViewerPagesThroughTheAlbum() {
        val (main, user) = SignedIn.profileTab(backend)
        SignedIn.click(main, R.id.edit_profile)
        val edit = SignedIn.follow().get()
        repeat(2) {
            SignedIn.clickRow(edit, edit.getString(R.string.label_add_photo))
            SignedIn.clickInDialog(edit.getString(R.string.photo_source_gallery))
            SignedIn.pickFromGallery(edit, 400)
        }
        val second = user.publicAlbum.images[1].id
        PhotoViewerRoute(user.id, user.publicAlbum.id, second).launch(edit)
        val viewer = SignedIn.follow().get()
        assertTrue(AppRun.fragments(viewer).contains(AlbumViewerFragment::class.java.name))
        val pager = viewer.findViewById<ViewPager2>(R.id.photo_list)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun viewerWithoutPhotoCloses() {
        val viewer = Robolectric.buildActivity(PhotoViewerActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity::class.java)).setup().get()
        assertTrue(viewer.isFinishing)
    }
}
