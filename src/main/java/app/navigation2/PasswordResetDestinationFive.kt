/*
 * Login intent created with 5 that carries the reset email and a code, which may be null, as
 * extras.
 */
package app.navigation2

import app.screen.authentication.LoginActivity

class PasswordResetDestinationFive(email: String, code: String?) : Destination.ConfigurableDestination({
    LoginActivity.createIntent(it, 5).apply {
        putExtra("password_reset_email", email)
        putExtra("password_reset_code", code)
    }
})
