package passwordreset

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.screen.authentication.LoginActivity
import app.screen.authentication.avatar.UploadAvatarActivity
import app.screen.main.MainActivity
import java.util.Base64
import java.util.concurrent.TimeUnit
import love.magicmirror.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.Account
import start.AppRun
import start.WithBackend

/**
 * The reset link from the mail opens the new-password form; submitting it sets the password on
 * the server, signs in and opens the main screen, or the avatar upload for a user without one.
 */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordJobTest : WithBackend() {

    /** Opens the reset link of [user] and submits a new password; returns the form's screen. */
    private fun reset(user: Account): Activity {
        // Stores a known code for the user, matching the one in the link below.
        synchronized(backend.state.lock) { backend.state.resetCodes[user.id] = "123456" }
        // The link carries the address Base64-encoded, followed by the code.
        val email = Base64.getEncoder().encodeToString(user.email.toByteArray())

        val screen = AppRun.launch("https://magicmirror.love/reset_password/$email/123456")!!
        // The link opens the login screen with the new-password form.
        assertEquals(LoginActivity::class.java, screen.javaClass)
        assertTrue(AppRun.fragments(screen).contains(ResetPasswordFragment::class.java.name))

        // Advances the main looper's clock by 1500 ms, so delayed work of the form has run before
        // it is filled in.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        screen.findViewById<EditText>(R.id.password1_input).setText("new-secret")
        screen.findViewById<EditText>(R.id.password2_input).setText("new-secret")
        screen.findViewById<View>(R.id.button_submit).performClick()
        return screen
    }

    @Test
    fun resetLinkSetsNewPasswordAndSignsIn() {
        val user = Account(backend, "Rita").apply { confirmEmail() }
        // Sign-in after the reset ends on the main screen for a user with an avatar.
        AppRun.followUntil(reset(user)) { it is MainActivity }
        assertEquals("new-secret", synchronized(backend.state.lock) { user.record.password })
    }

    @Test
    fun userWithoutAvatarIsSentToAvatarUpload() {
        // Without an avatar, sign-in after the reset ends on the avatar upload instead.
        val user = Account(backend, "Ralf", avatar = false).apply { confirmEmail() }
        AppRun.followUntil(reset(user)) { it is UploadAvatarActivity }
        assertEquals("new-secret", synchronized(backend.state.lock) { user.record.password })
    }
}
