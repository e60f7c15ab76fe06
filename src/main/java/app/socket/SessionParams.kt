/*
 * Device and session tokens the socket client authenticates with.
 */
package app.socket

data class SessionParams (
    val deviceToken: String,
    val sessionToken: String,
)
