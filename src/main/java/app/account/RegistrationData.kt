/*
 * Serializable sign-up progress: a landing flag plus optional email, display name and integer
 * birthdate.
 */
package app.account

import java.io.Serializable

data class RegistrationData(
    val landingPassed: Boolean = false,
    val email: String? = null,
    val displayname: String? = null,
    val birthdate: Int? = null
) : Serializable
