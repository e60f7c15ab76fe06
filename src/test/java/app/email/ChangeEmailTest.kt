package app.email

import android.app.Activity
import android.widget.EditText
import app.screen.main.MainActivity
import app.screen.myprofile.settings.account.AccountActivity
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * Settings "email" opens the change-email form; a new address is sent with the stored password,
 * the server mails it a code and the confirm-code screen opens, where the typed code confirms it.
 * An address another account uses is refused in the error dialog.
 */
@RunWith(RobolectricTestRunner::class)
class ChangeEmailTest : WithBackend() {

    /** Signs [account] in, opens settings from the own-profile tab and taps the email row. */
    private fun openForm(account: Account): Activity {
        val settings = AppRun.openSettings(AppRun.signIn(account) as MainActivity)!!
        AppRun.click(settings.findViewById(R.id.account_email))
        val form = AppRun.follow(settings)!!
        assertEquals(AccountActivity::class.java, form.javaClass)
        assertTrue(AppRun.fragments(form).contains(ChangeEmailFragment::class.java.name))
        return form
    }

    /**
     * Only the address is typed; the password is the one the app stored, as the form asks for
     * none.
     */
    private fun submit(form: Activity, email: String) {
        form.findViewById<EditText>(R.id.email_input).setText(email)
        AppRun.click(form.findViewById(R.id.submit))
    }

    @Test
    fun newEmailIsConfirmedWithTheMailedCode() {
        val user = Account(backend, "Karl")
        val form = openForm(user)
        submit(form, "karl.b@example.io")

        val shown = AppRun.follow(form)!!
        assertTrue(AppRun.fragments(shown).contains(ConfirmEmailFragment::class.java.name))
        // Until the code is confirmed the address is only pending on the server.
        assertEquals("karl.b@example.io", synchronized(backend.state.lock) { user.record.pendingEmail })
        // The code the backend mailed to the new address.
        shown.findViewById<EditText>(R.id.code_input).setText(backend.confirmationCode("karl.b@example.io"))
        AppRun.click(shown.findViewById(R.id.submit))
        // The confirmed dialog appears only after the server accepted the code.
        AppRun.await { AppRun.dialogTexts().contains(shown.getString(R.string.email_confirmed_title)) }
        // A confirmed code makes the pending address the account's email.
        assertEquals("karl.b@example.io", synchronized(backend.state.lock) { user.record.email })
    }

    @Test
    fun emailOfAnotherAccountIsRefused() {
        val other = Account(backend, "Otto")
        val user = Account(backend, "Erik")
        val form = openForm(user)
        // This address already belongs to the other account.
        submit(form, other.email)

        AppRun.await { AppRun.dialogTexts().contains(form.getString(R.string.error_email_taken)) }
        // A refused address never becomes pending.
        assertNull(synchronized(backend.state.lock) { user.record.pendingEmail })
    }
}
