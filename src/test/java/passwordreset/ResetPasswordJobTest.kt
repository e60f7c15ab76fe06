package passwordreset

import android.view.View
import android.widget.EditText
import app.screen.authentication.LoginActivity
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
 * the server, signs in and opens the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordJobTest : WithBackend() {

    @Test
    fun resetLinkSetsNewPasswordAndSignsIn() {
        val user = Account(backend, "Rita").apply { confirmEmail() }
        synchronized(backend.state.lock) { backend.state.resetCodes[user.id] = "123456" }
        val email = Base64.getEncoder().encodeToString(user.email.toByteArray())

        val screen = AppRun.launch("https://magicmirror.love/reset_password/$email/123456")!!
        assertEquals(LoginActivity::class.java, screen.javaClass)
        assertTrue(AppRun.fragments(screen).contains(ResetPasswordFragment::class.java.name))

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        screen.findViewById<EditText>(R.id.password1_input).setText("new-secret")
        screen.findViewById<EditText>(R.id.password2_input).setText("new-secret")
        screen.findViewById<View>(R.id.button_submit).performClick()

        AppRun.followUntil(screen) { it is MainActivity }
        assertEquals("new-secret", synchronized(backend.state.lock) { user.record.password })
    }
}
