/*
 * Covers the browse tab for a signed-in account. The first test checks that other users are listed
 * but not the signed-in one, and that tapping Bob's card starts the profile screen with Bob's id
 * as user_id. The second changes what the server should return: one user goes invisible, one is
 * blocked and one is new. It then reloads the list with a simulated pull-down.
 */
package app.userlist2

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import org.robolectric.annotation.Config
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The browse tab: a signed-in user sees the other users' cards and taps one to open their profile;
 * pulling the list down shows what the server answers now.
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
        // Only laid-out cards are children of the list, so Bob's card is searched among them by
        // the start of its name text.
        val card = (0 until list.childCount).map { list.getChildAt(it) }
            .first { item -> item.findViewById<TextView>(R.id.name)?.text?.startsWith("Bob") == true }
        card.performClick()
        AppRun.settle()
        // The tap is checked through the intent recorded as started. getIntExtra falls back to 0
        // when user_id is absent.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ProfileViewActivity::class.java.name, opened.component?.className)
        assertEquals(bob.id, opened.getIntExtra("user_id", 0))
    }

    /** A tall screen shows every card at once. */
    @Test @Config(qualifiers = "h2400dp")
    fun pullToRefreshShowsWhatTheServerAnswersNow() {
        val xander = Account(backend, "Xander")
        val yves = Account(backend, "Yves")
        Account(backend, "Wendy")
        val me = Account(backend, "Una")
        val main = AppRun.signIn(me)!!
        val list = main.findViewById<RecyclerView>(R.id.list)
        // Only these names are compared, so other accounts the backend lists do not affect the
        // check.
        val watched = setOf("Xander", "Yves", "Wendy", "Quentin")
        fun shown() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
            .map { it.substringBefore(',').trim() }.filter { it in watched }
        // Before the refresh, three watched users exist: Xander, Yves and Wendy.
        AppRun.await { shown().size == 3 }

        xander.call("v1/profile/online_mode", "mode" to "invisible")
        me.call("v1/user/block", "user_id" to yves.id)
        Account(backend, "Quentin")
        pullDown(main.findViewById(R.id.refresh))
        AppRun.await { "Quentin" in shown() }
        // Afterwards the invisible Xander and the blocked Yves must be gone and Quentin present.
        // The order asserted is the list's order.
        assertEquals(listOf("Quentin", "Wendy"), shown())
    }

    /**
     * Drags [layout] down from its top as a finger would, far enough to start a refresh, and ends
     * the spinner's move into place (views are not drawn here, so their animations never end).
     */
    private fun pullDown(layout: SwipeRefreshLayout) {
        val time = SystemClock.uptimeMillis()
        // Every event shares one timestamp and the layout's horizontal middle; only y changes.
        fun touch(action: Int, y: Int) = layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, layout.width / 2f, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, 10)
        // Twenty moves from y 20 to 400 in steps of 20, so the drag spans 390 pixels from the down
        // at 10.
        for (y in 20..400 step 20) touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, 400)
        // single() fails unless the layout has exactly one ImageView child.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke((0 until layout.childCount).map(layout::getChildAt).single { it is ImageView })
        AppRun.settle()
    }
}
