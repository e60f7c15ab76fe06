package app.userlist

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.features.Accounts
import app.screen.main.MainActivity
import backend.BackendServer
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.ListStyle
import start.AppRun

/**
 * The list style menu of the browse tab: picking large items shows each user in the large card
 * layout.
 */
@RunWith(RobolectricTestRunner::class)
class ListStyleTest {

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
    fun largeStyleShowsLargeCards() {
        Accounts.register(backend, "Ray")
        val main = Accounts.signIn(Accounts.register(backend, "Sol")) as MainActivity
        val list = main.findViewById<RecyclerView>(R.id.list)
        val card = { (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.last() }
        assertEquals(ListStyle.Medium.ordinal, card().itemViewType)

        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.large_items, 0)
        Accounts.settle()
        assertEquals(ListStyle.Large.ordinal, card().itemViewType)
    }
}
