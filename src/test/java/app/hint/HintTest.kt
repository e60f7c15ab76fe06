/*
 * Signs in, waits for the hint overlay, and compares screen rectangles to check that the spotlight
 * covers the list style button. It then dismisses the hint and reads the pending hints from the
 * app framework's shared HintState. A fresh launch of the main screen must then leave the overlay
 * empty.
 */
package app.hint

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import app.di2.AppComponent
import app.screen.main.MainActivity
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The browse screen's first hint: a spotlight over the toolbar's list style button explains it;
 * once dismissed it is no longer pending and the next start of the main screen shows no hint.
 */
@RunWith(RobolectricTestRunner::class)
class HintTest : WithBackend() {

    private fun overlay(main: MainActivity) = main.findViewById<ViewGroup>(R.id.hint_overlay)

    /**
     * getGlobalVisibleRect gives window coordinates, so rectangles of views in different parents,
     * such as the toolbar button and the overlay's spotlight, can be compared directly.
     */
    private fun rect(view: View) = Rect().also { view.getGlobalVisibleRect(it) }

    private fun pending(): List<Int> {
        var pending: List<Int>? = null
        // The !! below holds only if observe delivers the current value before it returns.
        AppComponent.framework.state.provide(HintState::class.java, HintState(emptyList()), true).observe { pending = it.pending }
        return pending!!
    }

    @Test
    fun hintShowsOverItsControlUntilDismissed() {
        val main = AppRun.signIn(Account(backend, "Hal")) as MainActivity
        AppRun.await { AppRun.texts(overlay(main)).contains("List style") }
        assertTrue(AppRun.texts(overlay(main)).contains("Choose how large the profiles in the list are shown."))
        val button = rect(main.findViewById(R.id.list_style))
        val spotlight = rect(overlay(main).findViewById(R.id.spotlight))
        // Only the button's centre must lie inside the spotlight. The message prints both
        // rectangles when it does not.
        assertTrue("$spotlight over $button", spotlight.contains(button.centerX(), button.centerY()))

        AppRun.click(overlay(main).findViewById(R.id.dismiss))
        AppRun.await { AppRun.texts(overlay(main)).isEmpty() }
        assertFalse(pending().contains(HintManager.HintType.ListItemStyle.id))

        val again = AppRun.launch() as MainActivity
        // Waiting for the toolbar button and then settling gives any hint time to be posted before
        // the overlay is found empty.
        AppRun.await { again.findViewById<View>(R.id.list_style) != null }
        AppRun.settle()
        assertEquals(emptyList<String>(), AppRun.texts(overlay(again)))
    }
}
