// Stand-in for Firebase Auth (not served): anonymous sign-in on the device, no Google server.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import java.util.UUID

/**
 * Signs the device in anonymously. The signed-in user lasts for the life of the process, the way
 * the real one lasts until the app's data is cleared.
 */
class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Creates a new anonymous user with a fresh uid, or keeps the one already signed in.
     */
    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        val user = currentUser ?: FirebaseUser(UUID.randomUUID().toString().replace("-", ""))
        currentUser = user
        return Task.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
