// Stand-in for OneSignal 4 `OSNotificationReceivedEvent` (not served), under the shrunk name the app calls.
package com.onesignal

import org.json.JSONObject

/**
 * A received push handed to the app's receiver, which must complete it: with the notification to
 * have it shown, or with null to take it over.
 */
class d2_2(@JvmField val d: Notification) {

    /** A push: `h` is its body, `i` its additional data. */
    class Notification(@JvmField val h: String?, @JvmField val i: JSONObject)

    var completed = false
        private set

    var shown: Notification? = null
        private set

    /** complete */
    fun a(notification: Notification?) {
        completed = true
        shown = notification
    }
}
