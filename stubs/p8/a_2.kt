// Stand-in for Google Play Billing 4's logger (not served), under the shrunk name the app calls.
package p8

import android.util.Log

object a_2 {
    /** verbose */
    @JvmStatic
    fun e(tag: String, message: String) {
        Log.v(tag, message)
    }

    /** warn */
    @JvmStatic
    fun f(tag: String, message: String) {
        Log.w(tag, message)
    }
}
