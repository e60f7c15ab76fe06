package app.album.ui

import android.app.Activity
import android.view.MenuItem
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import app.screen.main.MainActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * A tap on a photo of the profile editor's album grid opens the photo's menu: "set as profile
 * photo" moves a cropped photo to the front of the album, an uncropped one must be cropped
 * first, "view" opens the photo viewer, "move to album" puts the photo in another album, and
 * "delete" removes the photo once confirmed, the profile photo too.
 */
@RunWith(RobolectricTestRunner::class)
class PhotoMenuTest : WithBackend() {

    /** Uploads a plain photo as [account] from another phone, to [path] with [fields]. */
    private fun upload(account: Account, path: String, vararg fields: Pair<String, String>) {
        // A 300 by 300 JPEG made in memory, so the upload carries a real image.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        // The session token is sent as a form field.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("auth_token", account.token)
        fields.forEach { (k, v) -> form.addFormDataPart(k, v) }
        form.addFormDataPart("file", "photo.jpg", jpeg.toRequestBody("image/jpeg".toMediaType()))
        // A separate OkHttp client, so the upload does not go through the app, as if from another
        // phone.
        val answer = OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + path).post(form.build()).build()).execute()
            .use { JSONObject(it.body!!.string()) }
        // The success field of the answer decides the outcome, not the HTTP status; the server's
        // error goes into the failure message.
        check(answer.getBoolean("success")) { "$path: ${answer.opt("error")}" }
    }

    /** The ids of the photos of [account]'s public album on the server, in order. */
    private fun photos(account: Account) = synchronized(backend.state.lock) { account.record.publicAlbum.images.map { it.id } }

    /** Signs [account] in and opens the profile editor from the own profile tab; returns it with the public album's grid. */
    private fun openEditor(account: Account): Pair<Activity, AlbumFragment> {
        val main = AppRun.signIn(account) as MainActivity
        main.bottomMenu.selectedItemId = R.id.action_profile
        AppRun.settle()
        AppRun.click(main.findViewById(R.id.edit_profile))
        val edit = AppRun.follow()!!
        // The editor holds one AlbumFragment per album; args picks out the public one.
        val album = (edit as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<AlbumFragment>().first { it.args == account.record.publicAlbum.id }
        // The grid shows one row more than the album's photos; this waits until it matches the
        // server.
        AppRun.await { album.photoList.adapter!!.itemCount == photos(account).size + 1 }
        return edit to album
    }

    /** Taps the photo at [position] of [album]'s grid and picks [label] from the menu that opens. */
    private fun pick(album: AlbumFragment, position: Int, label: String) {
        AppRun.click(album.photoList.findViewHolderForAdapterPosition(position)!!.itemView)
        // The menu opens as a popup window, and the latest one is the menu just opened.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val list = AppRun.find(popup.contentView) { it is ListView } as ListView
        // first throws if no entry has that title, which fails the test.
        val index = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title.toString() == label }
        // Clicks the row as a tap would, without a row view.
        list.performItemClick(null, index, list.adapter.getItemId(index))
        AppRun.settle()
    }

    @Test
    fun photoIsMadeTheProfilePhotoAndDeleted() {
        val dora = Account(backend, "Dora")
        val albumId = dora.record.publicAlbum.id
        // Two uploads give the album two photos, in upload order.
        upload(dora, "v1/upload/album_image", "album_id" to albumId)
        upload(dora, "v1/upload/album_image", "album_id" to albumId)
        // The second photo was cropped earlier: the cropped version replaced it.
        upload(dora, "v1/upload/replace_image", "image_id" to photos(dora)[1])
        // The ids are read after the replace, so cropped is the id the album holds now.
        val (first, cropped) = photos(dora)
        val (edit, album) = openEditor(dora)

        // Grid position 1 is the cropped photo; making it the profile photo moves it to the front.
        pick(album, 1, edit.getString(R.string.photo_manager_context_menu_set_avatar))
        AppRun.await { photos(dora) == listOf(cropped, first) }
        // The avatar is the cropped photo itself, matched by id.
        assertEquals(cropped, synchronized(backend.state.lock) { dora.record.avatar?.id })

        // After the move, position 1 holds the first photo.
        pick(album, 1, edit.getString(R.string.photo_manager_context_menu_delete))
        AppRun.answerDialog(edit.getString(R.string.dialog_delete))
        AppRun.await { photos(dora) == listOf(cropped) }
        // One photo remains, plus the extra row.
        AppRun.await { album.photoList.adapter!!.itemCount == 2 }

        // The profile photo leaves its album too.
        pick(album, 0, edit.getString(R.string.photo_manager_context_menu_delete))
        AppRun.answerDialog(edit.getString(R.string.dialog_delete))
        AppRun.await { photos(dora).isEmpty() }
        // Deleting the profile photo clears the avatar as well.
        assertEquals(null, synchronized(backend.state.lock) { dora.record.avatar })
        // Only the extra row remains.
        AppRun.await { album.photoList.adapter!!.itemCount == 1 }
    }

    @Test
    fun photoIsMovedAndViewed() {
        val dora = Account(backend, "Dora")
        upload(dora, "v1/upload/album_image", "album_id" to dora.record.publicAlbum.id)
        upload(dora, "v1/upload/album_image", "album_id" to dora.record.publicAlbum.id)
        val (first, second) = photos(dora)
        val (edit, album) = openEditor(dora)

        pick(album, 0, edit.getString(R.string.photo_manager_context_menu_view))
        val viewer = AppRun.follow()!!
        assertEquals("app.screen.photo.browse.viewer.PhotoViewerActivity", viewer.javaClass.name)
        assertTrue(AppRun.fragments(viewer).contains("app.album.PhotoViewerFragment"))
        // The viewer gets the photo through a url whose last segment is the photo id.
        assertEquals(first, viewer.intent.getStringExtra("url")!!.substringAfterLast('/'))

        pick(album, 0, edit.getString(R.string.photo_manager_context_menu_move))
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val list = AppRun.find(popup.contentView) { it is ListView } as ListView
        // The move menu lists albums by name; as? skips entries that are not menu items.
        val index = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? MenuItem)?.title?.toString() == "private" }
        list.performItemClick(null, index, list.adapter.getItemId(index))
        AppRun.settle()
        AppRun.await { photos(dora) == listOf(second) }
        // The moved photo is now the only photo in the private album.
        assertEquals(listOf(first), synchronized(backend.state.lock) { dora.record.privateAlbum.images.map { it.id } })
        AppRun.await { album.photoList.adapter!!.itemCount == 2 }
    }

    @Test
    fun uncroppedPhotoMustBeCroppedFirst() {
        val dora = Account(backend, "Dora")
        upload(dora, "v1/upload/album_image", "album_id" to dora.record.publicAlbum.id)
        upload(dora, "v1/upload/album_image", "album_id" to dora.record.publicAlbum.id)
        // The order before the attempt, kept to show that the refused action changed nothing.
        val before = photos(dora)
        val (edit, album) = openEditor(dora)

        pick(album, 1, edit.getString(R.string.photo_manager_context_menu_set_avatar))
        // The refusal shows as a dialog, and the server keeps the album as it was.
        assertTrue(AppRun.dialogTexts().contains("Must crop"))
        assertEquals(before, photos(dora))
    }
}
