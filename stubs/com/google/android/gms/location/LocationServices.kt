// Stand-in for Google Play services fused location (needs Google Play services, which Robolectric lacks): the device's position is a setting.
package com.google.android.gms.location

import android.content.Context
import android.location.Location

/**
 * The device's position is [position]: null until set (no fix yet), and every change reaches the
 * clients' update callbacks.
 */
object LocationServices {

    @JvmStatic
    var position: Location? = null
        @Synchronized get
        set(value) {
            synchronized(this) { field = value?.let { Location(it) } }
            if (value != null) FusedLocationProviderClient.deliver(Location(value))
        }

    /** Sets the position to a fix at the given coordinates, taken now. */
    @JvmStatic
    fun setPosition(latitude: Double, longitude: Double, accuracy: Float = 10f) {
        position = Location("fused").apply {
            this.latitude = latitude
            this.longitude = longitude
            this.accuracy = accuracy
            time = System.currentTimeMillis()
        }
    }

    /**
     * Ignores context; every client shares the one position and request list.
     */
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
        FusedLocationProviderClient()
}
