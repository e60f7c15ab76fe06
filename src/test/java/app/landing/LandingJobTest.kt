package app.landing

import android.view.View
import app.login.LoginFragment
import app.navigation.Accounts
import app.screen.authentication.LoginActivity
import backend.BackendServer
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/**
 * The landing screen shows the terms statement and "sign in with email", which opens the login
 * form; the next launch goes straight to it.
 */
@RunWith(RobolectricTestRunner::class)
class LandingJobTest {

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
    fun signInWithEmailOpensLoginAndIsRemembered() {
        val landing = AppRun.launch()!!
        Accounts.await { landing.findViewById<View>(R.id.splash).visibility != View.VISIBLE }
        val terms = landing.getString(R.string.landing_terms_of_service)
        assertTrue(AppRun.texts(landing).any { it.contains(terms) })

        Accounts.signInWithEmail(landing)
        assertTrue(AppRun.fragments(landing).contains(LoginFragment::class.java.name))

        val again = AppRun.launch()
        assertEquals(LoginActivity::class.java, again?.javaClass)
        assertEquals(listOf(LoginFragment::class.java.name), AppRun.fragments(again))
    }
}
