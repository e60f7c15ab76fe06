/*
 * These tests seed two recent locations through the API, then check that the settings list shows
 * them, selects one on tap and deletes one on swipe. Each step is checked against the backend's
 * user record under its lock. Rows are located by their text. The swipe is delivered by invoking
 * the list's ItemTouchHelper callback directly rather than by touch gestures.
 */
package locationsettings

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.screen.main.MainActivity
import com.google.android.gms.location.LocationServices
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R

/**
 * The location settings list the places the user was at before; tapping one makes it the
 * user's location, and swiping one away deletes it on the server.
 */
@RunWith(RobolectricTestRunner::class)
class RecentLocationsTest : WithBackend() {

    /** The clickable row that shows [title]. */
    private fun row(activity: android.app.Activity, title: String): View {
        var row: View = AppRun.viewWithText(activity, title)
        // Climbs from the text view to its nearest clickable ancestor, since the row rather than
        // its label holds the click listener.
        while (!row.isClickable) row = row.parent as View
        return row
    }

    /** Swipes the row showing [title] to the left, as the list's swipe helper reports it. */
    private fun swipeLeft(activity: android.app.Activity, title: String) {
        val list = activity.findViewById<RecyclerView>(R.id.locations)
        // first throws if the list has no ItemTouchHelper attached among its item decorations.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.first { it is ItemTouchHelper }
        // The callback is read from the helper's private mCallback field by reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Calls onSwiped with LEFT directly, skipping the gesture, for the view holder that
        // contains the row's text.
        callback.onSwiped(list.findContainingViewHolder(AppRun.viewWithText(activity, title))!!, ItemTouchHelper.LEFT)
        AppRun.settle()
    }

    @Test
    fun recentLocationsAreListedSelectedAndDeleted() {
        // Without a position, only the two seeded cities appear, with no GPS city mixed into the
        // texts.
        LocationServices.position = null
        val dora = Account(backend, "Dora")
        dora.call("v1/location/add_recent_location", "latitude" to 48.2085, "longitude" to 16.3721)
        dora.call("v1/location/add_recent_location", "latitude" to 52.52, "longitude" to 13.405)
        val main = AppRun.signIn(dora) as MainActivity
        main.bottomMenu.selectedItemId = R.id.action_profile
        AppRun.settle()
        AppRun.click(main.findViewById(R.id.location))
        val settings = AppRun.follow()!!
        // Each row shows the city name and a "city, country" line, so both cities give two texts
        // each.
        AppRun.await { AppRun.texts(settings).containsAll(listOf("Berlin", "Berlin, Germany", "Vienna", "Vienna, Austria")) }

        AppRun.click(row(settings, "Vienna"))
        // single requires exactly one selected entry, so selecting Vienna must clear any other
        // selection.
        AppRun.await { synchronized(backend.state.lock) { dora.record.recentLocations.single { it.selected }.city?.name } == "Vienna" }

        swipeLeft(settings, "Berlin")
        AppRun.await { synchronized(backend.state.lock) { dora.record.recentLocations.map { it.city?.name } } == listOf("Vienna") }
        // Texts are read from the list alone, so only Vienna's two lines may remain.
        assertEquals(listOf("Vienna", "Vienna, Austria"), AppRun.texts(settings.findViewById<View>(R.id.locations)))
    }
}
