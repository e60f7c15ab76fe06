/*
 * Serializable credentials and session token, where every field is nullable and defaults to null.
 */
package datamodels

import java.io.Serializable

data class Session(
        val method: String? = null,
        val login: String? = null,
        val password: String? = null,
        val userId: Int? = null,
        val sessionToken: String? = null
) : Serializable
