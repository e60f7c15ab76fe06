/*
 * Requests a password reset from the login form and checks that the backend holds a reset code for
 * the user's email. It also checks that the app moves on to the code-entry fragment, followed
 * through any activities it starts.
 */
package passwordreset

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.TimeUnit
import love.magicmirror.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.Account
import start.AppRun
import start.WithBackend

/** "Forgot password" on the login form mails a reset code and opens the enter-code screen. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordJobTest : WithBackend() {

    @Test
    fun requestMailsCodeAndOpensCodeScreen() {
        val user = Account(backend, "Fern").apply { confirmEmail() }
        val screen = AppRun.launch()!!
        AppRun.openLoginForm(screen)
        screen.findViewById<View>(R.id.forgot_password).performClick()
        AppRun.settle()
        assertTrue(AppRun.fragments(screen).contains(ForgotPasswordFragment::class.java.name))

        // Moves the main clock 1.5 s on so work the new fragment posted with a delay has run
        // before typing.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        // The login form under it has an email field of the same id.
        val form = (screen as FragmentActivity).supportFragmentManager.fragments
            .first { it is ForgotPasswordFragment }.requireView()
        form.findViewById<EditText>(R.id.input_email).setText(user.email)
        form.findViewById<View>(R.id.button_submit).performClick()
        // Keeps following started activities until one shows the code fragment; fails after the
        // await timeout.
        val shown = AppRun.followUntil(screen) { AppRun.fragments(it).contains(PasswordResetCodeFragment::class.java.name) }

        // The code is created on the server when the request arrives, so it is polled.
        AppRun.await { backend.resetCode(user.email) != null }
        assertTrue(AppRun.fragments(shown).contains(PasswordResetCodeFragment::class.java.name))
    }
}
