package locationsettings

import android.Manifest
import android.location.LocationManager
import android.provider.Settings
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import app.screen.myprofile.location.selector.LocationSelectorActivity
import app.profile.SignedIn
import backend.BackendServer
import com.google.android.gms.location.LocationServices
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppRun
import love.magicmirror.R
import java.util.concurrent.TimeUnit

/**
 * The own profile's location row opens the location settings, which show the city of the GPS
 * position and make it, or a city found on the map picker, the user's location.
 */
@RunWith(RobolectricTestRunner::class)
class LocationSettingsTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /** The device's position outlives the test's app: later tests start without one. */
    @After
    fun forgetPosition() {
        LocationServices.position = null
    }

    @Test
    fun currentPositionBecomesTheLocation() {
        LocationServices.setPosition(48.2085, 16.3721)
        val (main, user) = SignedIn.profileTab(backend)
        SignedIn.click(main, R.id.location)
        val settings = SignedIn.follow().get()
        assertTrue(AppRun.texts(settings).contains("Vienna, Austria"))
        SignedIn.click(settings, R.id.gps)
        assertEquals("Vienna", user.recentLocations.single().city?.name)
    }

    @Test
    fun cityPickedOnTheMapBecomesTheLocation() {
        LocationServices.setPosition(48.2085, 16.3721)
        val (main, user) = SignedIn.profileTab(backend)
        SignedIn.click(main, R.id.location)
        val settings = SignedIn.follow().get()
        SignedIn.click(settings, R.id.manual)
        val request = shadowOf(settings).nextStartedActivityForResult
        val selector = Robolectric.buildActivity(LocationSelectorActivity::class.java, request.intent).setup().get()
        AppRun.settle()
        val search = selector.findViewById<AutoCompleteTextView>(R.id.search_input)
        search.setText("Ber")
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        AppRun.settle()
        val first = search.adapter.getView(0, null, FrameLayout(selector)) as TextView
        assertEquals("Berlin, Germany", first.text.toString())
        search.onItemClickListener!!.onItemClick(null, first, 0, 0)
        SignedIn.click(selector, R.id.submit)
        assertTrue(selector.isFinishing)
        shadowOf(settings).receiveResult(request.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        AppRun.settle()
        assertEquals("Berlin", user.recentLocations.single().city?.name)
    }

    @Test
    fun missingPermissionIsShownAndAskedFor() {
        LocationServices.position = null
        val (main, user) = SignedIn.profileTab(backend)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        SignedIn.click(main, R.id.location)
        val settings = SignedIn.follow().get()
        assertTrue(AppRun.texts(settings).contains(settings.getString(R.string.location_settings_missing_permission)))
        SignedIn.click(settings, R.id.gps)
        val asked = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.action)
        assertTrue(user.recentLocations.isEmpty())
    }

    @Test
    fun disabledLocationOpensTheSystemSettings() {
        LocationServices.position = null
        val (main, user) = SignedIn.profileTab(backend)
        val locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(locations).setLocationEnabled(false)
        SignedIn.click(main, R.id.location)
        val settings = SignedIn.follow().get()
        assertTrue(AppRun.texts(settings).contains(settings.getString(R.string.location_settings_location_disabled)))
        SignedIn.click(settings, R.id.gps)
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened.action)
        assertTrue(user.recentLocations.isEmpty())
    }
}
