/*
 * Types a keyword into the browse tab's search box and polls the list until it shows the expected
 * names. The names are read only from the card views the list has laid out, so the tall screen in
 * the config matters: every card must be laid out for the sets to compare.
 */
package app.filter

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screen.main.MainActivity
import love.magicmirror.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The browse tab's search box: a keyword narrows the list to the users whose names match (on a
 * screen tall enough to show every card).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class SearchFilterTest : WithBackend() {

    /**
     * Cards with no name view are skipped, and each name keeps only the text before its first
     * comma, trimmed. A text without a comma is kept whole, and repeated names collapse into one
     * entry of the set.
     */
    private fun names(main: MainActivity): Set<String> {
        val list = main.findViewById<RecyclerView>(R.id.list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
            .map { it.substringBefore(',').trim() }.toSet()
    }

    @Test
    fun keywordNarrowsTheList() {
        Account(backend, "Nia")
        Account(backend, "Ole")
        Account(backend, "Pam")
        // The signed-in account is not expected among its own results: the awaited set holds only
        // the three other accounts.
        val me = Account(backend, "Quin")
        val main = AppRun.signIn(me) as MainActivity
        AppRun.await { names(main) == setOf("Nia", "Ole", "Pam") }

        // Filtering happens after the text changes, so the result is awaited rather than read at
        // once.
        main.findViewById<EditText>(R.id.search).setText("Ole")
        AppRun.await { names(main) == setOf("Ole") }
    }
}
