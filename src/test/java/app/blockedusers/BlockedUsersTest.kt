package app.blockedusers

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.features.Accounts
import app.screen.main.MainActivity
import app.screen.myprofile.InteractionsActivity
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.AppRun
import java.util.concurrent.TimeUnit

/**
 * Own profile, "blocks": the users this user blocked are listed, and the unblock icon of a row
 * unblocks that user on the server and takes the row away.
 */
@RunWith(RobolectricTestRunner::class)
class BlockedUsersTest {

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
    fun blockedUsersAreListedAndCanBeUnblocked() {
        val gus = Accounts.register(backend, "Gus")
        val hal = Accounts.register(backend, "Hal")
        val me = Accounts.register(backend, "Ida")
        Accounts.call(backend, me, "v1/user/block", "user_id" to gus.id)
        Accounts.call(backend, me, "v1/user/block", "user_id" to hal.id)

        val main = Accounts.signIn(me) as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_profile
        AppRun.settle()
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        main.findViewById<View>(R.id.blocks).performClick()
        val shown = Accounts.follow(main)
        assertEquals(InteractionsActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(BlockedUsersFragment::class.java.name))
        val list = shown!!.findViewById<RecyclerView>(R.id.list)
        val names = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() } }
        assertEquals(setOf("Gus", "Hal"), names().toSet())

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.name).text == "Gus" }
            .findViewById<View>(R.id.ic_unblock).performClick()
        AppRun.settle()
        assertFalse(synchronized(backend.state.lock) { (me.id to gus.id) in backend.state.blocks })
        assertTrue(synchronized(backend.state.lock) { (me.id to hal.id) in backend.state.blocks })
        assertEquals(listOf("Hal"), names())
    }
}
