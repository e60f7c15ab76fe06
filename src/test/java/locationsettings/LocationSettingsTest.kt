/*
 * These tests drive the own profile's location row into the location settings screen and check
 * which city the user ends up with, read from the shared backend's state under its lock. Each test
 * first sets or clears the device position, then signs a new user in, opens the profile tab and
 * follows the row's click to the settings screen. Two tests pick a city, one from the GPS position
 * and one from the map search. The other two make location unusable and check that the GPS button
 * starts a system screen and stores nothing.
 */
package locationsettings

import android.Manifest
import android.location.LocationManager
import android.provider.Settings
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import app.screen.myprofile.location.selector.LocationSelectorActivity
import app.screen.main.MainActivity
import com.google.android.gms.location.LocationServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Account
import start.AppRun
import start.WithBackend
import love.magicmirror.R
import java.util.concurrent.TimeUnit

/**
 * The own profile's location row opens the location settings, which show the city of the GPS
 * position and make it, or a city found on the map picker, the user's location.
 */
@RunWith(RobolectricTestRunner::class)
class LocationSettingsTest : WithBackend() {

    /** The device's position outlives the test's app: later tests start without one. */
    @After
    fun forgetPosition() {
        LocationServices.position = null
    }

    @Test
    fun currentPositionBecomesTheLocation() {
        // The position is set before sign-in, so the settings screen finds it as soon as it opens.
        LocationServices.setPosition(48.2085, 16.3721)
        val user = Account(backend, "Dora")
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        AppRun.click(main.findViewById(R.id.location))
        val settings = AppRun.follow()!!
        // The city lookup answers asynchronously, so the test polls the screen until the
        // position's city and country appear.
        AppRun.await { AppRun.texts(settings).contains("Vienna, Austria") }
        AppRun.click(settings.findViewById(R.id.gps))
        // singleOrNull passes only when the user has exactly one recent location, so an extra or
        // duplicate entry also fails the wait.
        AppRun.await { synchronized(backend.state.lock) { user.record.recentLocations.singleOrNull()?.city?.name } == "Vienna" }
    }

    @Test
    fun cityPickedOnTheMapBecomesTheLocation() {
        LocationServices.setPosition(48.2085, 16.3721)
        val user = Account(backend, "Dora")
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        AppRun.click(main.findViewById(R.id.location))
        val settings = AppRun.follow()!!
        AppRun.click(settings.findViewById(R.id.manual))
        // The map picker is started for a result from the settings activity. The test takes that
        // request and builds the selector from its intent, so the result can be handed back below.
        val request = shadowOf(settings).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(LocationSelectorActivity::class.java, request.intent).setup().get()
        AppRun.settle()
        val search = selector.findViewById<AutoCompleteTextView>(R.id.search_input)
        search.setText("Ber")
        // Moves the main clock 400 ms on after typing, so a search the field posts with a delay
        // can run before the suggestions are awaited.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        AppRun.await { search.adapter != null && search.adapter.count > 0 }
        // Builds the first suggestion row with a throwaway parent just to read the text it shows.
        val first = search.adapter.getView(0, null, FrameLayout(selector)) as TextView
        assertEquals("Berlin, Germany", first.text.toString())
        // Selects the suggestion by calling the field's item listener directly with position 0;
        // the parent view argument is null.
        search.onItemClickListener!!.onItemClick(null, first, 0, 0)
        AppRun.click(selector.findViewById(R.id.submit))
        // Submitting must finish the selector, or there would be no result to deliver.
        assertTrue(selector.isFinishing)
        // The selector was built by hand rather than through follow, so its result code and intent
        // are passed to the settings screen explicitly.
        shadowOf(settings).receiveResult(request.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        AppRun.await { synchronized(backend.state.lock) { user.record.recentLocations.singleOrNull()?.city?.name } == "Berlin" }
    }

    @Test
    fun missingPermissionIsShownAndAskedFor() {
        LocationServices.position = null
        val user = Account(backend, "Dora")
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        // Denial must come after signIn, which grants both location permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        AppRun.click(main.findViewById(R.id.location))
        val settings = AppRun.follow()!!
        assertTrue(AppRun.texts(settings).contains(settings.getString(R.string.location_settings_missing_permission)))
        AppRun.click(settings.findViewById(R.id.gps))
        // The permission request is recorded on the application. It is not an app activity, so
        // follow skips it.
        val asked = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.action)
        assertTrue(user.record.recentLocations.isEmpty())
    }

    @Test
    fun disabledLocationOpensTheSystemSettings() {
        LocationServices.position = null
        val user = Account(backend, "Dora")
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // Turns location off on the shadowed LocationManager, so the settings screen shows its
        // disabled state instead of asking for permission.
        shadowOf(locations).setLocationEnabled(false)
        AppRun.click(main.findViewById(R.id.location))
        val settings = AppRun.follow()!!
        assertTrue(AppRun.texts(settings).contains(settings.getString(R.string.location_settings_location_disabled)))
        AppRun.click(settings.findViewById(R.id.gps))
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened.action)
        assertTrue(user.record.recentLocations.isEmpty())
    }
}
