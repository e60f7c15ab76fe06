package app.firebase

import app.auth.DeviceAuthenticator
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

/**
 * Finishes an anonymous sign-in: once a user exists, the authenticator goes on to fetch its token;
 * otherwise the failure is logged and reported.
 */
class SignInListener(
    private val authenticator: DeviceAuthenticator,
    private val authApi: FirebaseAuth,
    private val success: (String) -> Unit,
    private val error: (Exception) -> Unit,
) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {
        val user = if (task.isSuccessful) authApi.currentUser else null
        if (user != null) {
            authenticator.fetchToken(user, success, error)
        } else {
            authenticator.logError(
                task.exception,
                "Firebase sign-in failed.",
                "Firebase sign-in gave no user.",
            )
            error(task.exception ?: IllegalStateException("Firebase sign-in gave no user."))
        }
    }
}
