package app.landing

import android.view.View
import app.login.LoginFragment
import app.screen.authentication.LoginActivity
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The landing screen shows the terms statement and "sign in with email", which opens the login
 * form; the next launch goes straight to it.
 */
@RunWith(RobolectricTestRunner::class)
class LandingJobTest : WithBackend() {

    @Test
    fun signInWithEmailOpensLoginAndIsRemembered() {
        val landing = AppRun.launch()!!
        // The splash covers the landing screen until it goes.
        AppRun.await { landing.findViewById<View>(R.id.splash).visibility != View.VISIBLE }
        val terms = landing.getString(R.string.landing_terms_of_service)
        assertTrue(AppRun.texts(landing).any { it.contains(terms) })

        AppRun.openLoginForm(landing)
        assertTrue(AppRun.fragments(landing).contains(LoginFragment::class.java.name))

        // After the login form was opened once, a launch goes straight to LoginActivity with only
        // the login form in it.
        val again = AppRun.launch()
        assertEquals(LoginActivity::class.java, again?.javaClass)
        assertEquals(listOf(LoginFragment::class.java.name), AppRun.fragments(again))
    }
}
