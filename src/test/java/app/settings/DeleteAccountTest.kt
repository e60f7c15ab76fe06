package app.settings

import android.app.Activity
import android.widget.EditText
import app.landing.LandingFragment
import app.screen.authentication.LoginActivity
import app.screen.main.MainActivity
import app.screen.myprofile.settings.SettingsActivity
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Settings "delete account" asks for the password; confirmed, the account is removed on the
 * server and the landing screen shows. A wrong password leaves the account and says so.
 */
@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest : WithBackend() {

    /** Signs [account] in, opens settings from the own-profile tab, taps "delete account" and confirms with [password]. */
    private fun deleteWith(account: Account, password: String): Activity {
        val settings = AppRun.openSettings(AppRun.signIn(account) as MainActivity)!!

        AppRun.click(settings.findViewById(R.id.account_delete))
        // The confirmation dialog must be open before the password is typed into it.
        assertTrue(AppRun.dialogTexts().contains(settings.getString(R.string.settings_delete_confirm_title)))
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.password).setText(password)
        // Confirms with the dialog's OK button, found by its text.
        AppRun.answerDialog(settings.getString(R.string.settings_delete_confirm_ok))
        return settings
    }

    private fun exists(account: Account) = synchronized(backend.state.lock) { backend.state.users.containsKey(account.id) }

    @Test
    fun confirmedDeletionRemovesAccountAndShowsLanding() {
        val user = Account(backend, "Dan")
        // Account.PASSWORD is the password the account was created with.
        val shown = AppRun.follow(deleteWith(user, Account.PASSWORD))
        // After deletion the login screen opens at its landing fragment.
        assertEquals(LoginActivity::class.java, shown?.javaClass)
        assertTrue(AppRun.fragments(shown).contains(LandingFragment::class.java.name))
        assertFalse(exists(user))
    }

    @Test
    fun wrongPasswordKeepsAccountAndSaysSo() {
        val user = Account(backend, "Dina")
        val settings = deleteWith(user, "not-my-password")
        val message = settings.getString(R.string.error_password_invalid)
        // The error comes back from the server, so it shows later.
        AppRun.await { AppRun.texts(settings).contains(message) }
        assertTrue(exists(user))
        // No other screen opens; settings stays shown.
        assertEquals(SettingsActivity::class.java, AppRun.follow(settings)?.javaClass)
    }
}
