/*
 * Serializable pair of an optional email and code, both null by default.
 */
package app.account

import java.io.Serializable

data class PasswordResetState(
    val email: String? = null,
    val code: String? = null
) : Serializable
