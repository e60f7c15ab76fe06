/*
 * Tests the email login form against the test backend. Each test creates an account, confirms its
 * email, and fills and submits the form through logIn. It then either follows the activities that
 * start or inspects the form screen. The checks cover the main screen, avatar upload for an
 * account without an avatar, field errors for a wrong password, and an error dialog when the
 * user's own profile is not served.
 */
package app.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.screen.authentication.avatar.UploadAvatarActivity
import app.screen.main.MainActivity
import com.google.android.material.textfield.TextInputLayout
import love.magicmirror.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.Account
import start.AppRun
import start.WithBackend

/** Logging in with email and password from the login form. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest : WithBackend() {

    /** Opens the login form from the landing screen and submits [email] and [password]. */
    private fun logIn(email: String, password: String): Activity {
        // The form opens on the launched landing screen and is filled in place. This same activity
        // is returned, so the caller can follow it or inspect it.
        val screen = AppRun.launch()!!
        AppRun.openLoginForm(screen)
        screen.findViewById<EditText>(R.id.input_email).setText(email)
        screen.findViewById<EditText>(R.id.input_password).setText(password)
        screen.findViewById<View>(R.id.button_login).performClick()
        return screen
    }

    @Test
    fun loginOpensMainScreen() {
        val user = Account(backend, "Lola").apply { confirmEmail() }
        AppRun.followUntil(logIn(user.email, Account.PASSWORD)) { it is MainActivity }
    }

    @Test
    fun loginWithoutAvatarOpensAvatarUpload() {
        val user = Account(backend, "Noah", avatar = false).apply { confirmEmail() }
        AppRun.followUntil(logIn(user.email, Account.PASSWORD)) { it is UploadAvatarActivity }
    }

    @Test
    fun wrongPasswordMarksBothFields() {
        val user = Account(backend, "Walt").apply { confirmEmail() }
        val screen = AppRun.follow(logIn(user.email, "not-it-at-all"))!!
        // The errors appear only after the backend answers, so the test waits for the password
        // error before checking both fields.
        AppRun.await { screen.findViewById<TextInputLayout>(R.id.password_layout).error != null }
        assertNotNull(screen.findViewById<TextInputLayout>(R.id.email_layout).error)
        assertNotNull(screen.findViewById<TextInputLayout>(R.id.password_layout).error)
    }

    @Test
    fun profileNotServedAfterLoginHidesLoadingAndSaysSo() {
        val user = Account(backend, "Ugo").apply { confirmEmail() }
        // Signing in still works, but the user's own profile is not served (it has blocked itself).
        synchronized(backend.state.lock) { backend.state.blocks.add(user.id to user.id) }
        val screen = logIn(user.email, Account.PASSWORD)
        AppRun.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog alone is not enough: the loading view on the form screen must also be hidden.
        assertFalse(screen.findViewById<View>(R.id.loading).isShown)
    }
}
