// Stand-in for Google Play services fused location (needs Google Play services, which Robolectric lacks): how often updates are wanted.
package com.google.android.gms.location

/**
 * The stand-in reports each change of position as it happens, so the interval is a wish it
 * always meets.
 */
class LocationRequest private constructor() {

    /**
     * Starts at 0 here; the library's create() defaults to one hour.
     */
    var interval: Long = 0
        private set

    fun setInterval(millis: Long): LocationRequest = apply { interval = millis }

    companion object {
        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
