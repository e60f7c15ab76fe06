package app.filter

import android.widget.EditText
import android.widget.TextView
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
import org.robolectric.annotation.Config
import start.AppRun

/**
 * The browse tab's search box: a keyword narrows the list to the users whose names match (on a
 * screen tall enough to show every card).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class SearchFilterTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    private fun names(main: MainActivity): Set<String> {
        val list = main.findViewById<RecyclerView>(R.id.list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
            .map { it.substringBefore(',').trim() }.toSet()
    }

    @Test
    fun keywordNarrowsTheList() {
        Accounts.register(backend, "Nia")
        Accounts.register(backend, "Ole")
        Accounts.register(backend, "Pam")
        val me = Accounts.register(backend, "Quin")
        val main = Accounts.signIn(me) as MainActivity
        assertEquals(setOf("Nia", "Ole", "Pam"), names(main))

        main.findViewById<EditText>(R.id.search).setText("Ole")
        Accounts.settle()
        assertEquals(setOf("Ole"), names(main))
    }
}
