package app.settings

import android.widget.EditText
import app.landing.LandingFragment
import app.screen.authentication.LoginActivity
import app.screen.main.MainActivity
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.Account
import start.AppRun

/**
 * Settings "delete account" asks for the password; confirmed, the account is removed on the
 * server and the landing screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest {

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
    fun confirmedDeletionRemovesAccountAndShowsLanding() {
        val user = Account(backend, "Dan")
        val main = AppRun.signIn(user) as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_profile
        AppRun.settle()
        AppRun.click(main.findViewById(R.id.settings))
        val settings = AppRun.follow(main)!!

        AppRun.click(settings.findViewById(R.id.account_delete))
        assertTrue(AppRun.dialogTexts().contains(settings.getString(R.string.settings_delete_confirm_title)))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.password).setText(Account.PASSWORD)
        AppRun.answerDialog(settings.getString(R.string.settings_delete_confirm_ok))

        val shown = AppRun.follow(settings)
        assertEquals(LoginActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(LandingFragment::class.java.name))
        assertFalse(synchronized(backend.state.lock) { backend.state.users.containsKey(user.id) })
    }
}
