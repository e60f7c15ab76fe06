package app.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.navigation.Accounts
import app.screen.authentication.avatar.UploadAvatarActivity
import app.screen.main.MainActivity
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import love.magicmirror.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.AppRun

/** Logging in with email and password from the login form. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {

    companion object {
        private lateinit var backend: BackendServer

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = AppRun.startBackend()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
    }

    /** Opens the login form from the landing screen and submits [email] and [password]. */
    private fun logIn(email: String, password: String): Activity {
        val screen = AppRun.launch()!!
        Accounts.signInWithEmail(screen)
        screen.findViewById<EditText>(R.id.input_email).setText(email)
        screen.findViewById<EditText>(R.id.input_password).setText(password)
        screen.findViewById<View>(R.id.button_login).performClick()
        return screen
    }

    @Test
    fun loginOpensMainScreen() {
        Accounts.create(backend, "login@example.com", "secret123")
        assertEquals(MainActivity::class.java, Accounts.follow(logIn("login@example.com", "secret123"))?.javaClass)
    }

    @Test
    fun loginWithoutAvatarOpensAvatarUpload() {
        Accounts.create(backend, "noavatar@example.com", "secret123", avatar = false)
        assertEquals(UploadAvatarActivity::class.java, Accounts.follow(logIn("noavatar@example.com", "secret123"))?.javaClass)
    }

    @Test
    fun wrongPasswordMarksBothFields() {
        Accounts.create(backend, "wrong@example.com", "secret123")
        val screen = Accounts.follow(logIn("wrong@example.com", "not-it-at-all"))!!
        assertNotNull(screen.findViewById<TextInputLayout>(R.id.email_layout).error)
        assertNotNull(screen.findViewById<TextInputLayout>(R.id.password_layout).error)
    }
}
