/*
 * Serializable login result: user id and session token are required, while email and username may
 * be null.
 */
package datamodels

import java.io.Serializable

data class LoginResponse(
        val userId: Int,
        val sessionToken: String,
        val email: String?,
        val username: String?
) : Serializable
