/*
 * Sets up relations between Max and five other accounts on the backend, signs Max in and checks
 * the interactions tab. The bottom tab badge and the likes-received page badge must each count one
 * new like. The test then turns through all six pager pages and waits for each one to list exactly
 * the expected first names.
 */
package app.ui.pages

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.screen.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The interactions tab: its six pages list who visited this user, whom they visited, their
 * favourites, and the likes received, sent and mutual; the tab and its likes received page count
 * the new like on their badges.
 */
@RunWith(RobolectricTestRunner::class)
class InteractionsTest : WithBackend() {

    @Test
    fun eachPageListsItsUsers() {
        val me = Account(backend, "Max")
        val visitor = Account(backend, "Ivy")
        val visited = Account(backend, "Vin")
        val favourite = Account(backend, "Kim")
        val liker = Account(backend, "Jon")
        val liked = Account(backend, "Lou")
        visitor.call("v1/user/make_visited", "user_id" to me.id)
        me.call("v1/user/make_visited", "user_id" to visited.id)
        me.call("v1/user/favorite", "user_id" to favourite.id)
        liker.call("v1/user/like", "user_id" to me.id)
        me.call("v1/user/like", "user_id" to liked.id)
        // Liking Jon back makes Jon a mutual like. So Jon is expected on the likes received, sent
        // and mutual pages, and Lou only among the likes sent.
        me.call("v1/user/like", "user_id" to liker.id)

        val main = AppRun.signIn(me) as MainActivity
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        AppRun.await { tabs.getBadge(R.id.action_interactions)?.isVisible == true }
        assertEquals(1, tabs.getBadge(R.id.action_interactions)!!.number)
        tabs.selectedItemId = R.id.action_interactions
        AppRun.settle()
        assertTrue(AppRun.fragments(main).contains(PagesFragment::class.java.name))
        // Tab 3 is the likes-received page, the fourth entry of the expected list.
        val likesReceived = main.findViewById<TabLayout>(R.id.tabs).getTabAt(3)!!
        AppRun.await { likesReceived.badge?.isVisible == true }
        assertEquals(1, likesReceived.badge!!.number)

        val pager = main.findViewById<ViewPager2>(R.id.pager)
        val expected = listOf(setOf("Ivy"), setOf("Vin"), setOf("Kim"), setOf("Jon"), setOf("Lou", "Jon"), setOf("Jon"))
        fun shown(page: Int): Set<String>? {
            // ViewPager2 keeps its pages in an internal RecyclerView, its first child, so a page
            // is found by adapter position. Null means the page is not bound yet, and the await
            // below retries.
            val list = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)
                ?.itemView?.findViewById<RecyclerView>(R.id.list) ?: return null
            // Only the part of each name text before the first comma is kept, and the names form a
            // set so their order does not matter.
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
                .map { it.substringBefore(',').trim() }.toSet()
        }
        expected.forEachIndexed { page, names ->
            pager.setCurrentItem(page, false)
            AppRun.await { shown(page) == names }
            assertEquals("page $page", names, shown(page))
        }
    }
}
