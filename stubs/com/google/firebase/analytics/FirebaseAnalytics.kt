// Stand-in for Firebase Analytics (not served): keeps the logged events on the device instead of sending them.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

/**
 * Records each event the app's tracker logs, in order, where a test or the start command can read
 * them.
 */
class FirebaseAnalytics private constructor() {

    class LoggedEvent(val name: String, val params: Bundle)

    private val logged = ArrayList<LoggedEvent>()

    /** The events logged so far, oldest first. */
    val events: List<LoggedEvent>
        @Synchronized get() = logged.toList()

    @Synchronized
    fun logEvent(name: String, params: Bundle?) {
        logged.add(LoggedEvent(name, Bundle(params ?: Bundle.EMPTY)))
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
