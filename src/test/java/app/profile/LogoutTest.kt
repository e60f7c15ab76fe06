package app.profile

import app.landing.LandingFragment
import app.navigation.Accounts
import app.screen.authentication.LoginActivity
import backend.BackendServer
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/** Logging out from the own profile tab ends the session and returns to the landing screen. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {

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
    fun confirmedLogoutEndsSessionAndShowsLanding() {
        val (main, user) = SignedIn.profileTab(backend, "lou")
        SignedIn.click(main, R.id.logout)
        Accounts.confirmDialog()

        val shown = Accounts.follow(main)
        assertEquals(LoginActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(LandingFragment::class.java.name))
        assertFalse(synchronized(backend.state.lock) { backend.state.sessions.containsValue(user.id) })
    }
}
