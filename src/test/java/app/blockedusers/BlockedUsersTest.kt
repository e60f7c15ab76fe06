/*
 * Seeds two blocks through the API, opens the own profile's blocks list and checks that the list
 * fragment shows both blocked names. It then unblocks one from its row. Backend state is read
 * under its lock and the UI is polled with await, since both change asynchronously.
 */
package app.blockedusers

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screen.main.MainActivity
import app.screen.myprofile.InteractionsActivity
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
 * Own profile, "blocks": the users this user blocked are listed, and the unblock icon of a row
 * unblocks that user on the server and takes the row away.
 */
@RunWith(RobolectricTestRunner::class)
class BlockedUsersTest : WithBackend() {

    @Test
    fun blockedUsersAreListedAndCanBeUnblocked() {
        val gus = Account(backend, "Gus")
        val hal = Account(backend, "Hal")
        val me = Account(backend, "Ida")
        me.call("v1/user/block", "user_id" to gus.id)
        me.call("v1/user/block", "user_id" to hal.id)

        val main = AppRun.signIn(me) as MainActivity
        AppRun.click(AppRun.openProfileTab(main).findViewById(R.id.blocks))
        val shown = AppRun.follow(main)
        assertEquals(InteractionsActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(BlockedUsersFragment::class.java.name))
        val list = shown!!.findViewById<RecyclerView>(R.id.list)
        // names is a lambda, so each call reads the RecyclerView's current child rows afresh.
        val names = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() } }
        AppRun.await { names().toSet() == setOf("Gus", "Hal") }

        // The row is picked by its name text, not by position, so the test does not depend on list
        // order.
        AppRun.click((0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.name).text == "Gus" }
            .findViewById(R.id.ic_unblock))
        AppRun.await { !synchronized(backend.state.lock) { (me.id to gus.id) in backend.state.blocks } }
        // Only the unblocked pair leaves the server; the other block stays.
        assertTrue(synchronized(backend.state.lock) { (me.id to hal.id) in backend.state.blocks })
        // Compared as a list, so exactly one row must remain.
        AppRun.await { names() == listOf("Hal") }
    }
}
