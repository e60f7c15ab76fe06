package app.notifications2

import app.screen.main.MainActivity
import app.screen.notifications.NotificationsActivity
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
        // Kim likes Jo on the server before Jo signs in, so the like already exists when the list
        // loads.
        kim.call("v1/user/like", "user_id" to jo.id)
        val main = AppRun.signIn(jo) as MainActivity
        // True only if the screen handled the bell item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.notifications))
        AppRun.settle()
        // The notifications list is the activity started by the bell.
        val list = AppRun.follow()!!
        assertEquals(NotificationsActivity::class.java, list.javaClass)
        AppRun.await { AppRun.texts(list).containsAll(listOf("Kim likes you", "just now")) }
        assertTrue(AppRun.fragments(list).contains(NotificationsFragment::class.java.name))
    }
}
