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
 * With an email change waiting for its confirmation, the own profile's "verify email" opens the
 * verification form filled with the pending address; sending it mails a new code and opens the
 * confirm-code screen.
 */
@RunWith(RobolectricTestRunner::class)
class VerifyEmailTest : WithBackend() {

    @Test
    fun pendingEmailIsSentANewCode() {
        val user = Account(backend, "Vera")
        user.call("v1/user/update_email", "email" to "vera.new@example.com", "password" to Account.PASSWORD)
        val firstCode = backend.lastMail("vera.new@example.com", "confirm")!!
        val main = AppRun.signIn(user) as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_profile
        AppRun.await { main.findViewById<View>(R.id.verify_email).isShown }
        AppRun.click(main.findViewById(R.id.verify_email))

        val form = AppRun.follow(main)!!
        assertEquals(AccountActivity::class.java, form.javaClass)
        assertTrue(AppRun.fragments(form).contains(VerifyEmailFragment::class.java.name))
        val input = form.findViewById<EditText>(R.id.email_input)
        AppRun.await { input.text.toString() == "vera.new@example.com" && input.isEnabled }
        AppRun.click(form.findViewById(R.id.submit))

        val shown = AppRun.follow(form)
        assertTrue(AppRun.fragments(shown).contains(ConfirmEmailFragment::class.java.name))
        assertNotEquals(firstCode, backend.lastMail("vera.new@example.com", "confirm"))
    }
}
