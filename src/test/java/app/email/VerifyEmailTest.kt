package app.email

import android.view.View
import android.widget.EditText
import app.screen.main.MainActivity
import app.screen.myprofile.settings.account.AccountActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.Account
import start.AppRun
import start.WithBackend

/**
 * With an address waiting for its confirmation (a changed one, or a new user's own), the own
 * profile's "verify email" opens the verification form filled with it; sending it (or another
 * address typed there, first sent as the new one) mails a new code and opens the confirm-code
 * screen, where the typed code confirms the address.
 */
@RunWith(RobolectricTestRunner::class)
class VerifyEmailTest : WithBackend() {

    /**
     * Signs [user] in, sends [email] from the verification form (which shows [pending]) and types
     * the mailed code; returns the code mailed before.
     */
    private fun verify(user: Account, email: String, pending: String = email): String? {
        val firstCode = backend.confirmationCode(email)
        val main = AppRun.signIn(user) as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_profile
        AppRun.await { main.findViewById<View>(R.id.verify_email).isShown }
        AppRun.click(main.findViewById(R.id.verify_email))

        val form = AppRun.follow(main)!!
        assertEquals(AccountActivity::class.java, form.javaClass)
        assertTrue(AppRun.fragments(form).contains(VerifyEmailFragment::class.java.name))
        val input = form.findViewById<EditText>(R.id.email_input)
        AppRun.await { input.text.toString() == pending && input.isEnabled }
        input.setText(email)
        AppRun.click(form.findViewById(R.id.submit))

        val shown = AppRun.follow(form)!!
        assertTrue(AppRun.fragments(shown).contains(ConfirmEmailFragment::class.java.name))
        shown.findViewById<EditText>(R.id.code_input).setText(backend.confirmationCode(email))
        AppRun.click(shown.findViewById(R.id.submit))
        AppRun.await { synchronized(backend.state.lock) { user.record.email == email && user.record.emailConfirmed } }
        return firstCode
    }

    @Test
    fun pendingEmailIsSentANewCode() {
        val user = Account(backend, "Vera")
        user.call("v1/user/update_email", "email" to "vera.new@example.com", "password" to Account.PASSWORD)
        assertNotEquals(verify(user, "vera.new@example.com"), backend.lastMail("vera.new@example.com", "confirm")!!.code)
    }

    @Test
    fun newUserConfirmsOwnEmail() {
        val user = Account(backend, "Nora")
        verify(user, user.email)
    }

    @Test
    fun typedOtherEmailIsSentAndConfirmed() {
        val user = Account(backend, "Ivo")
        user.call("v1/user/update_email", "email" to "ivo.old@example.com", "password" to Account.PASSWORD)
        verify(user, "ivo.new@example.com", pending = "ivo.old@example.com")
    }
}
