package app.userlist2

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screen.main.MainActivity
import app.screen.profile.ProfileViewActivity
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The browse tab: a signed-in user sees the other users' cards and taps one to open their profile.
 */
@RunWith(RobolectricTestRunner::class)
class BrowseUsersTest : WithBackend() {

    @Test
    fun browseListsOtherUsersAndOpensTheTappedProfile() {
        val bob = Account(backend, "Bob")
        val alice = Account(backend, "Alice")

        val main = AppRun.signIn(alice)
        assertEquals(MainActivity::class.java, main?.javaClass)
        assertTrue(AppRun.fragments(main).contains(UserListFragment2::class.java.name))
        AppRun.await { AppRun.texts(main).any { it.startsWith("Bob") } }
        val texts = AppRun.texts(main)
        assertTrue(texts.toString(), texts.any { it.startsWith("Bob") })
        assertFalse(texts.toString(), texts.any { it.startsWith("Alice") })

        val list = main!!.findViewById<RecyclerView>(R.id.list)
        val card = (0 until list.childCount).map { list.getChildAt(it) }
            .first { item -> item.findViewById<TextView>(R.id.name)?.text?.startsWith("Bob") == true }
        card.performClick()
        AppRun.settle()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ProfileViewActivity::class.java.name, opened.component?.className)
        assertEquals(bob.id, opened.getIntExtra("user_id", 0))
    }
}
