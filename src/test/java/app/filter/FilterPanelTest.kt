/*
 * Drives the browse screen's filter panel against the test backend. Each test gives accounts fixed
 * ages, some without a photo, and signs in another user. It opens the panel from the toolbar menu,
 * changes the photo toggle and the age slider with real touch events, and submits. It then waits
 * for the panel fragment to be removed and checks the reloaded names.
 */
package app.filter

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screen.main.MainActivity
import com.google.android.material.slider.RangeSlider
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.Account
import start.AppRun
import start.WithBackend
import java.time.LocalDate
import java.time.ZoneOffset

/**
 * The browse toolbar's filter panel: turning off "only with photo" and narrowing the age range
 * reloads the list with just the users that match (on a screen tall enough to show every card).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class FilterPanelTest : WithBackend() {

    /**
     * Reads the name view of each card the list holds as a child, keeping the text before the
     * first comma, trimmed. Cards not laid out are not counted, which is why the screen is tall.
     */
    private fun names(main: MainActivity): Set<String> {
        val list = main.findViewById<RecyclerView>(R.id.list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
            .map { it.substringBefore(',').trim() }.toSet()
    }

    /** Makes [account] [years] old on the server. */
    private fun setAge(account: Account, years: Long) = synchronized(backend.state.lock) {
        // The birthday is set ten days before the date exactly [years] ago, so the age on today's
        // UTC date is [years] and today is not the birthday itself. It is stored as UTC-midnight
        // epoch seconds.
        account.record.birthday = LocalDate.now(ZoneOffset.UTC).minusYears(years).minusDays(10).atStartOfDay(ZoneOffset.UTC).toEpochSecond()
    }

    /** Taps [slider] where its track reads [fraction], which moves the nearest thumb there. */
    private fun tap(slider: RangeSlider, fraction: Float) {
        // For 60 on the age slider, fraction is 42/81, about 0.52, so x sits just past the track's
        // middle. y is the slider's vertical centre.
        val x = slider.trackSidePadding + fraction * slider.trackWidth
        val y = slider.height / 2f
        val time = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Lets the slider and panel finish handling the touch before the next tap or check.
        AppRun.settle()
    }

    @Test
    fun photoAndAgeFiltersReloadTheList() {
        setAge(Account(backend, "Ann"), 30)
        setAge(Account(backend, "Bea", avatar = false), 35)
        setAge(Account(backend, "Cid"), 70)
        setAge(Account(backend, "Dan", avatar = false), 80)
        val main = AppRun.signIn(Account(backend, "Eve")) as MainActivity
        // Bea and Dan have no photo, so they stay hidden while the photo filter is on. Eve, the
        // signed-in user, is not listed.
        AppRun.await { names(main) == setOf("Ann", "Cid") }

        shadowOf(main).clickMenuItem(R.id.filter)
        AppRun.settle()
        val panel = main.supportFragmentManager.findFragmentByTag(FilterFragment.TAG)!!.requireView()
        AppRun.click(panel.findViewById(R.id.only_with_photo_selected))
        assertEquals(android.view.View.VISIBLE, panel.findViewById<android.view.View>(R.id.only_with_photo_unselected).visibility)
        // Ages run from 18 to 99 along the slider: 60 first (the upper thumb is nearer), then 20.
        val age = panel.findViewById<RangeSlider>(R.id.age)
        tap(age, (60 - 18) / 81f)
        tap(age, (20 - 18) / 81f)
        assertEquals(listOf(20, 60), age.values.map { Math.round(18 + it * 81) })

        AppRun.click(panel.findViewById(R.id.filter_submit))
        AppRun.await { main.supportFragmentManager.findFragmentByTag(FilterFragment.TAG) == null }
        // Bea (35) now shows without a photo, while Cid (70) and Dan (80) fall outside 20 to 60.
        AppRun.await { names(main) == setOf("Ann", "Bea") }
    }

    @Test
    fun movingOneAgeThumbLeavesTheOtherSideOpen() {
        setAge(Account(backend, "Fay"), 30)
        setAge(Account(backend, "Gus"), 70)
        val main = AppRun.signIn(Account(backend, "Hal")) as MainActivity
        AppRun.await { names(main).containsAll(setOf("Fay", "Gus")) }

        shadowOf(main).clickMenuItem(R.id.filter)
        AppRun.settle()
        val panel = main.supportFragmentManager.findFragmentByTag(FilterFragment.TAG)!!.requireView()
        tap(panel.findViewById(R.id.age), (60 - 18) / 81f)
        AppRun.click(panel.findViewById(R.id.filter_submit))
        AppRun.await { main.supportFragmentManager.findFragmentByTag(FilterFragment.TAG) == null }
        // With only the upper limit moved to 60, Fay (30) stays and Gus (70) drops out.
        AppRun.await { "Fay" in names(main) && "Gus" !in names(main) }
    }
}
