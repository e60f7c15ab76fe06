package passwordreset

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.navigation.Accounts
import backend.BackendServer
import java.util.concurrent.TimeUnit
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.AppRun

/** "Forgot password" on the login form mails a reset code and opens the enter-code screen. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordJobTest {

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
    fun requestMailsCodeAndOpensCodeScreen() {
        Accounts.create(backend, "forgot@example.com")
        val screen = AppRun.launch()!!
        Accounts.signInWithEmail(screen)
        screen.findViewById<View>(R.id.forgot_password).performClick()
        AppRun.settle()
        assertTrue(AppRun.fragments(screen).contains(ForgotPasswordFragment::class.java.name))

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        // The login form under it has an email field of the same id.
        val form = (screen as FragmentActivity).supportFragmentManager.fragments
            .first { it is ForgotPasswordFragment }.requireView()
        form.findViewById<EditText>(R.id.input_email).setText("forgot@example.com")
        form.findViewById<View>(R.id.button_submit).performClick()
        val shown = Accounts.follow(screen)

        assertNotNull(backend.resetCode("forgot@example.com"))
        assertTrue(AppRun.fragments(shown).contains(PasswordResetCodeFragment::class.java.name))
    }
}
