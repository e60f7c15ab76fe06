package app.screen.authentication

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import base.CallHost
import app.landing.LandingFragment
import app.login.LoginFragment
import app.registration.RegistrationFragment

import love.magicmirror.R

import passwordreset.ForgotPasswordFragment
import passwordreset.PasswordResetCodeFragment
import passwordreset.ResetPasswordFragment

// Supports logging in the user, registering a new account, and resetting forgotten passwords.
class LoginActivity : CallHost(R.layout.activity_frame) {
    /**
     * Called when receiving an intent to navigate to a specific screen while this screen is
     * already open, such as when the user clicks a link to reset their password.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is handled directly, whatever the saved state; getIntent() still returns
        // the original intent.
        handleIntent(intent)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the restored fragment is kept; handling the intent again would stack a
        // duplicate fragment.
        if (savedInstanceState == null) {
            intent?.let { handleIntent(it) }
        }
    }

    // Called when receiving an intent to navigate to a specific screen.
    fun handleIntent(intent: Intent) {
        // A missing or unknown target, including the default 0, shows nothing and leaves the
        // current fragment in place.
        when (intent.getIntExtra(TARGET_TAG, 0)) {
            // Landing screen. Expect no data.
            TARGET_TRAVERSAL -> showFragment(LandingFragment())
            // Login screen. Expect no data.
            TARGET_LOGIN -> showFragment(LoginFragment())
            // Registration screen. Expect no data.
            TARGET_REGISTER -> showFragment(RegistrationFragment())
            // Forgot password screen. Expect no data.
            TARGET_FORGOT_PASSWORD -> showFragment(ForgotPasswordFragment())
            // Password reset code screen. Expect an email and an optional code.
            TARGET_ENTER_CODE -> {
                val email = intent.getStringExtra(PASSWORD_RESET_EMAIL_TAG)
                val code = intent.getStringExtra(PASSWORD_RESET_CODE_TAG)
                // The code may be null here; only the email is required on this screen.
                if (email != null) {
                    val fragment = PasswordResetCodeFragment()
                    fragment.setArgs(email to code)
                    showFragment(fragment)
                } else {
                    // The app was opened to reset a password but the email was missing.
                    logger.warn("Incomplete parameters for password reset " +
                        "(email: $email, code: $code)")
                    showFragment(LoginFragment())
                }
            }
            // Password Reset screen. Expect data on code to reset password.
            TARGET_PASSWORD_RESET -> {
                val email = intent.getStringExtra(PASSWORD_RESET_EMAIL_TAG)
                val code = intent.getStringExtra(PASSWORD_RESET_CODE_TAG)
                // Both values are required; with either missing the user falls back to the login
                // screen.
                if (email != null && code != null) {
                    val fragment = ResetPasswordFragment()
                    fragment.setArgs(email to code)
                    showFragment(fragment)
                } else {
                    // The app was opened to reset a password but some data was missing.
                    logger.warn("Incomplete parameters for password reset " +
                        "(email: $email, code: $code)")
                    showFragment(LoginFragment())
                }
            }
        }
    }

    // Displays the specified fragment.
    fun showFragment(fragment: Fragment) {
        val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (current != null) {
            // An existing fragment is on screen.
            if (current::class == fragment::class) {
                // The fragment is already in view.
            } else {
                // Replace the existing fragment with the specified fragment.
                runTransaction {
                    // Runs inside a transaction so the replacement and back stack entry are
                    // committed together.
                    replaceFragment(
                        fragment,

                        // Keep the previous fragment on the back stack.
                        addToBackStack = true,

                        // Slide onto and off of the screen.
                        enterAnimationId = R.anim.fragment_enter_from_right,
                        exitAnimationId = R.anim.fragment_exit_to_left,
                        popEnterAnimationId = R.anim.fragment_enter_from_left,
                        popExitAnimationId = R.anim.fragment_exit_to_right
                    )
                }
            }
        } else {
            // Add the specified fragment on screen.
            replaceFragment(fragment)
        }
    }

    companion object {
        private const val TARGET_TAG = "target"
        private const val PASSWORD_RESET_EMAIL_TAG = "password_reset_email"
        private const val PASSWORD_RESET_CODE_TAG = "password_reset_code"

        /**
         * Zero is not used as a target, because getIntExtra returns 0 when the extra is missing.
         */
        private const val TARGET_TRAVERSAL = 1
        private const val TARGET_LOGIN = 2
        private const val TARGET_REGISTER = 3
        private const val TARGET_FORGOT_PASSWORD = 4
        private const val TARGET_ENTER_CODE = 5
        private const val TARGET_PASSWORD_RESET = 6

        // Creates an intent to navigate to the login screen.
        fun createIntent(context: Context, target: Int) =
            Intent(context, LoginActivity::class.java).apply {
                putExtra(TARGET_TAG, target)
            }
    }
}
