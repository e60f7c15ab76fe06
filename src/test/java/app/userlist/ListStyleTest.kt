package app.userlist

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.screen.main.MainActivity
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.ListStyle
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The list style menu of the browse tab: picking large items shows each user in the large card
 * layout.
 */
@RunWith(RobolectricTestRunner::class)
class ListStyleTest : WithBackend() {

    @Test
    fun largeStyleShowsLargeCards() {
        Account(backend, "Ray")
        val main = AppRun.signIn(Account(backend, "Sol")) as MainActivity
        val list = main.findViewById<RecyclerView>(R.id.list)
        val card = { (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.last() }
        AppRun.await { list.childCount > 0 }
        assertEquals(ListStyle.Medium.ordinal, card().itemViewType)

        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.large_items, 0)
        AppRun.await { card().itemViewType == ListStyle.Large.ordinal }
    }
}
