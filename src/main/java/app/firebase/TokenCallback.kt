package app.firebase

import app.auth.DeviceAuthenticator
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

/**
 * Hands the user's ID token to the caller as the device token; a failed request or a missing token
 * is logged and reported.
 */
class TokenCallback(
    private val authenticator: DeviceAuthenticator,
    private val success: (String) -> Unit,
    private val error: (Exception) -> Unit,
) : OnCompleteListener<GetTokenResult> {

    override fun onComplete(task: Task<GetTokenResult>) {
        val token = if (task.isSuccessful) task.result?.token else null
        if (token != null) {
            success(token)
        } else {
            authenticator.logError(
                task.exception,
                "Firebase token request failed.",
                "Firebase token request gave no token.",
            )
            error(task.exception ?: IllegalStateException("Firebase token request gave no token."))
        }
    }
}
