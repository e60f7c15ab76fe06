package app.notifications2

import app.screen.main.MainActivity
import app.screen.notifications.NotificationsActivity
import app.settings.SignIn
import backend.BackendServer
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppRun

/**
 * Another user likes the signed-in one; the toolbar bell opens the notifications list, which shows
 * the like.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsListTest {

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
    fun bellOpensListWithTheLike() {
        val jo = SignIn.newUser(backend, "Jo")
        val kim = SignIn.newUser(backend, "Kim")
        SignIn.act(backend, kim, "v1/user/like", "user_id" to jo.id)
        val main = SignIn.launch(jo) as MainActivity
        assertTrue(shadowOf(main).clickMenuItem(R.id.notifications))
        AppRun.settle()
        val list = SignIn.follow()!!
        assertEquals(NotificationsActivity::class.java, list.javaClass)
        assertTrue(AppRun.texts(list).containsAll(listOf("Kim likes you", "just now")))
        assertTrue(AppRun.fragments(list).contains(NotificationsFragment::class.java.name))
    }
}
