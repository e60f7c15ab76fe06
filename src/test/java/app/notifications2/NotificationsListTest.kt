/*
 * Both tests create two accounts with confirmed emails and give the first one a notification. One
 * test uses the like API; the other writes an AlbumAccessRecord and calls notify directly, under
 * the lock. Each test then signs in, clicks the toolbar's notifications item through the
 * Robolectric shadow and follows the app to the screen that opens. The second test then clicks the
 * row's negative icon and waits until the backend drops the record.
 */
package app.notifications2

import app.screen.main.MainActivity
import android.view.View
import app.screen.notifications.NotificationsActivity
import backend.AlbumAccessRecord
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Another user likes the signed-in one; the toolbar bell opens the notifications list, which shows
 * the like.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsListTest : WithBackend() {

    @Test
    fun bellOpensListWithTheLike() {
        val jo = Account(backend, "Jo", avatar = false).apply { confirmEmail() }
        val kim = Account(backend, "Kim", avatar = false).apply { confirmEmail() }
        // The like is stored before sign-in, so it is already present when the list loads.
        kim.call("v1/user/like", "user_id" to jo.id)
        val main = AppRun.signIn(jo) as MainActivity
        assertTrue(shadowOf(main).clickMenuItem(R.id.notifications))
        AppRun.settle()
        val list = AppRun.follow()!!
        assertEquals(NotificationsActivity::class.java, list.javaClass)
        // "just now" is the time label expected for an event that was created moments before.
        AppRun.await { AppRun.texts(list).containsAll(listOf("Kim likes you", "just now")) }
        assertTrue(AppRun.fragments(list).contains(NotificationsFragment::class.java.name))
    }

    @Test
    fun pendingAlbumAccessRowShowsAndCancels() {
        val jo = Account(backend, "Jo", avatar = false).apply { confirmEmail() }
        val kim = Account(backend, "Kim", avatar = false).apply { confirmEmail() }
        // The record and its notification are created in one hold of the lock. The notification's
        // eventId is set to the record's id.
        val access = synchronized(backend.state.lock) {
            val album = kim.record.privateAlbum
            AlbumAccessRecord(backend.state.nextId(), album, jo.id, "pending", backend.state.now()).also {
                backend.state.accesses.add(it)
                backend.state.notify(jo.id, "album_access", mapOf("user" to backend.state.simpleUserJson(kim.record),
                    "album_id" to album.id, "album_name" to album.name, "status" to "pending"), eventId = it.id)
            }
        }
        val main = AppRun.signIn(jo) as MainActivity
        assertTrue(shadowOf(main).clickMenuItem(R.id.notifications))
        val list = AppRun.follow(main)!!
        AppRun.await { AppRun.texts(list).contains("just now") }
        // Searches the whole window's view tree. If no view matches, the error lists the texts
        // that were shown.
        val cancel = AppRun.find(list.window.decorView) { it.id == R.id.ic_negative }
            ?: throw AssertionError("no cancel icon in ${AppRun.texts(list)}")
        // A pending row shows only the cancel icon; the positive one must be GONE.
        assertEquals(View.GONE, list.findViewById<View>(R.id.ic_positive).visibility)
        AppRun.click(cancel)
        AppRun.await { synchronized(backend.state.lock) { access !in backend.state.accesses } }
    }
}
