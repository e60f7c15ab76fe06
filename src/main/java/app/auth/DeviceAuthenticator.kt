/*
 * Gets a Firebase ID token for the device as the result of a BaseCall. performCall uses the
 * signed-in Firebase user if there is one, and otherwise signs in anonymously, handing this object
 * and both callbacks to SignInListener. fetchToken asks for a token and passes the result to
 * TokenCallback with the same callbacks. logError writes a warning, plus the exception when there
 * is one.
 */
package app.auth

import app.call2.BaseCall
import app.firebase.SignInListener
import app.firebase.TokenCallback
import app.logging.Logger
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

class DeviceAuthenticator(private val logger: Logger) : BaseCall<String, Exception>() {
    override fun performCall(success: (String) -> Unit, error: (Exception) -> Unit) {
        logger.debug("Device authentication requested.")

        val authApi = FirebaseAuth.getInstance()
        val currentUser = authApi.currentUser
        if (currentUser != null) {
            fetchToken(currentUser, success, error)
        } else {
            logger.verbose("Signing in with firebase...")
            val signInTask = authApi.signInAnonymously()
            val listener = SignInListener(this, authApi, success, error)
            signInTask.addOnCompleteListener(listener)
        }
    }

    fun fetchToken(
        user: FirebaseUser,
        success: (String) -> Unit,
        error: (Exception) -> Unit
    ) {
        // true forces Firebase to issue a new token instead of returning a cached one.
        val task = user.getIdToken(true)
        val listener = TokenCallback(this, success, error)
        task.addOnCompleteListener(listener)
    }

    override fun checkRetry(
        error: Exception,
        status: Int,
        callback: (Boolean) -> Unit
    ) {
        // Answers false for every error and status, so a failure is never retried.
        callback(false)
    }

    fun logError(error: Exception?, errorMessage: String, missingErrorMessage: String) {
        if (error != null) {
            logger.warn(errorMessage)
            logger.logException(error)
        } else {
            logger.warn(missingErrorMessage)
        }
    }
}
