/*
 * Login intent created with 6 that carries the reset email and a non-null code as extras.
 */
package app.navigation2

import app.screen.authentication.LoginActivity

class PasswordResetDestinationSix(email: String, code: String) : Destination.ConfigurableDestination({
    LoginActivity.createIntent(it, 6).apply {
        putExtra("password_reset_email", email)
        putExtra("password_reset_code", code)
    }
})
