// Stand-in for OneSignal 4 `OSLogWrapper` (not served), under the shrunk name the app calls.
package com.onesignal

import android.util.Log

class q1_2 {
    /** Logs an error, unless OneSignal's logcat level is NONE. */
    fun b(message: String) {
        if (c3_2.g != c3_2.s_2.NONE) {
            Log.e("OneSignal", message)
        }
    }
}
