package app.navigation

import app.landing.LandingFragment
import app.screen.authentication.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun
import start.WithBackend

/**
 * A first launch from the launcher: with no session stored, [BootstrapActivity] routes to
 * [LoginActivity], which shows the [LandingFragment].
 */
@RunWith(RobolectricTestRunner::class)
class FirstLaunchTest : WithBackend() {

    @Test
    fun firstLaunchShowsLanding() {
        val shown = AppRun.launch()
        assertEquals(LoginActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(LandingFragment::class.java.name))
    }
}
