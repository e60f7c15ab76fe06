// Stand-in for Firebase Auth (not served): the anonymous user and its ID token, the app's device token.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

/**
 * An anonymous user. Its ID token is made from the uid, so every request for it, forced or not,
 * names the same device.
 */
class FirebaseUser internal constructor(val uid: String) {

    /**
     * Ignores forceRefresh; the library's token is a signed JWT, not this string.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        Task.forResult(GetTokenResult("anonymous.$uid"))
}
