// Stand-in for Google Play services `Preconditions` (not served), with the shrunk member name the app calls.
package com.google.android.gms.common.internal

object Preconditions {
    /** checkNotNull */
    @JvmStatic
    fun <T> k(reference: T?, message: Any): T = reference ?: throw NullPointerException(message.toString())
}
