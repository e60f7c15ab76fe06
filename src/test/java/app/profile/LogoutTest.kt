package app.profile

import app.landing.LandingFragment
import app.screen.authentication.LoginActivity
import app.screen.main.MainActivity
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/** Logging out from the own profile tab ends the session and returns to the landing screen. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest : WithBackend() {

    @Test
    fun confirmedLogoutEndsSessionAndShowsLanding() {
        val user = Account(backend, "Lou")
        // Only the phone under test is signed in: the session of the sign-up ends.
        user.call("v1/auth/logout")
        val main = AppRun.openProfileTab(AppRun.signIn(user) as MainActivity)
        AppRun.click(main.findViewById(R.id.logout))
        // Logging out asks for confirmation first.
        AppRun.confirmDialog()

        // The app returns to the landing form in LoginActivity.
        val shown = AppRun.follow(main)
        assertEquals(LoginActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(LandingFragment::class.java.name))
        // No session on the server is left for the user.
        AppRun.await { !synchronized(backend.state.lock) { backend.state.sessions.containsValue(user.id) } }
    }
}
