package app.password

import android.app.Activity
import android.widget.EditText
import app.screen.main.MainActivity
import app.screen.myprofile.settings.SettingsActivity
import app.screen.myprofile.settings.account.AccountActivity
import com.google.android.material.textfield.TextInputLayout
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
 * Settings "password" opens the change-password form: the new password is set on the server, a
 * dialog says so and its OK returns to settings. A short new password is refused on the form, a
 * wrong current one by the server in the error dialog.
 */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest : WithBackend() {

    /** Signs [account] in, opens settings from the own-profile tab and taps the password row. */
    private fun openForm(account: Account): Activity {
        // Signs in, opens settings from the own-profile tab, taps the password row and expects the
        // account screen holding the change-password form.
        val settings = AppRun.openSettings(AppRun.signIn(account) as MainActivity)!!
        AppRun.click(settings.findViewById(R.id.account_password))
        val form = AppRun.follow(settings)!!
        assertEquals(AccountActivity::class.java, form.javaClass)
        assertTrue(AppRun.fragments(form).contains(ChangePasswordFragment::class.java.name))
        return form
    }

    /**
     * Both new-password fields get the same value, so only length or the current password can make
     * it fail.
     */
    private fun submit(form: Activity, current: String, new: String) {
        form.findViewById<EditText>(R.id.current_password_input).setText(current)
        form.findViewById<EditText>(R.id.new_password1_input).setText(new)
        form.findViewById<EditText>(R.id.new_password2_input).setText(new)
        AppRun.click(form.findViewById(R.id.submit))
    }

    /**
     * The password as the server holds it, read under the backend's lock.
     */
    private fun password(account: Account) = synchronized(backend.state.lock) { account.record.password }

    @Test
    fun newPasswordIsSetAndSettingsShown() {
        val user = Account(backend, "Paul")
        val form = openForm(user)
        submit(form, Account.PASSWORD, "another-secret")

        // Awaits the success dialog before reading the server's password, so the change has
        // landed.
        AppRun.await { AppRun.dialogTexts().contains(form.getString(R.string.change_password_success)) }
        assertEquals("another-secret", password(user))
        // OK on the dialog closes the form and returns to settings.
        AppRun.answerDialog(form.getString(R.string.dialog_ok))
        assertEquals(SettingsActivity::class.java, AppRun.follow(form)?.javaClass)
    }

    @Test
    fun shortNewOrWrongCurrentPasswordIsRefused() {
        val user = Account(backend, "Pia")
        val form = openForm(user)
        // Five characters are refused on the form itself. The error shows on the first
        // new-password field.
        submit(form, Account.PASSWORD, "short")
        assertEquals(form.getString(R.string.error_password_short), form.findViewById<TextInputLayout>(R.id.new_password1_layout).error?.toString())

        // The same form is reused with a valid new password but the wrong current one. The refusal
        // comes back in a dialog.
        submit(form, "not-my-password", "another-secret")
        AppRun.await { AppRun.dialogTexts().contains(form.getString(R.string.error_password_invalid)) }
        // The refused change leaves the original password in place.
        assertEquals(Account.PASSWORD, password(user))
    }
}
