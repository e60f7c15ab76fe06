package app.ui.pages

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.features.Accounts
import app.screen.main.MainActivity
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/**
 * The interactions tab: its six pages list who visited this user, whom they visited, their
 * favourites, and the likes received, sent and mutual.
 */
@RunWith(RobolectricTestRunner::class)
class InteractionsTest {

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
    fun eachPageListsItsUsers() {
        val me = Accounts.register(backend, "Max")
        val visitor = Accounts.register(backend, "Ivy")
        val visited = Accounts.register(backend, "Vin")
        val favourite = Accounts.register(backend, "Kim")
        val liker = Accounts.register(backend, "Jon")
        val liked = Accounts.register(backend, "Lou")
        Accounts.call(backend, visitor, "v1/user/make_visited", "user_id" to me.id)
        Accounts.call(backend, me, "v1/user/make_visited", "user_id" to visited.id)
        Accounts.call(backend, me, "v1/user/favorite", "user_id" to favourite.id)
        Accounts.call(backend, liker, "v1/user/like", "user_id" to me.id)
        Accounts.call(backend, me, "v1/user/like", "user_id" to liked.id)
        Accounts.call(backend, me, "v1/user/like", "user_id" to liker.id)

        val main = Accounts.signIn(me) as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_interactions
        AppRun.settle()
        assertTrue(AppRun.fragments(main).contains(PagesFragment::class.java.name))

        val pager = main.findViewById<ViewPager2>(R.id.pager)
        val expected = listOf(setOf("Ivy"), setOf("Vin"), setOf("Kim"), setOf("Jon"), setOf("Lou", "Jon"), setOf("Jon"))
        expected.forEachIndexed { page, names ->
            pager.setCurrentItem(page, false)
            AppRun.settle()
            val list = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)!!
                .itemView.findViewById<RecyclerView>(R.id.list)
            val shown = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
            assertEquals("page $page", names, shown.map { it.substringBefore(',').trim() }.toSet())
        }
    }
}
