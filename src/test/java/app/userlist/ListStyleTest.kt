package app.userlist

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.screen.main.MainActivity
import love.magicmirror.R
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The list style menu of the browse tab: picking large items shows each user in the large card
 * layout, the one with the user's properties.
 */
@RunWith(RobolectricTestRunner::class)
class ListStyleTest : WithBackend() {

    @Test
    fun largeStyleShowsLargeCards() {
        // A second account gives the browse list someone to show besides the signed-in user.
        Account(backend, "Ray")
        val main = AppRun.signIn(Account(backend, "Sol")) as MainActivity
        val list = main.findViewById<RecyclerView>(R.id.list)
        // Re-reads the last child on each call, because the style change rebinds the list with new
        // views.
        val card = { list.getChildAt(list.childCount - 1) }
        AppRun.await { list.childCount > 0 }
        // The default small card has no properties view.
        assertNull(card().findViewById<View>(R.id.properties))

        // Runs the menu item as if tapped, without opening the menu.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.large_items, 0)
        AppRun.await { card().findViewById<View>(R.id.properties) != null }
    }
}
