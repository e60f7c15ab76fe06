/*
 * Handles errors from authentication calls. InvalidCredentials logs a message, clears the stored
 * session data and restarts the app through the navigator. Any other ApiError only reports false
 * to the callback.
 */
package call.actions

import core.model.error.ApiError

/**
 * Handler for Authentication Error
 */
class HandleAuthFailure(
    val session: ClientContext,
    val callback: (Boolean) -> Unit
) : (ApiError) -> Unit {
    override fun invoke(it: ApiError) {
        if (it is ApiError.InvalidCredentials) {
            session.logger("Invalid credentials, removing session data & restarting app.")
            session.sessionHandle.clear()
            session.navigator.restartApp()
        } else {
            callback(false)
        }
    }
}
