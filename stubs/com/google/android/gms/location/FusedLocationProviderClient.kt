// Stand-in for Google Play services fused location (needs Google Play services, which Robolectric lacks): reports LocationServices.position.
package com.google.android.gms.location

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task

/**
 * Answers with the position set in [LocationServices]; requested updates get it at once, when
 * there is one, and then each time it changes, on the looper they named.
 */
class FusedLocationProviderClient internal constructor() {

    val lastLocation: Task<Location?>
        get() = Task.forResult(LocationServices.position)

    /**
     * Returns no Task, unlike the library, and ignores request's interval.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper) {
        val handler = Handler(looper)
        synchronized(requests) { requests[callback] = handler }
        LocationServices.position?.let { location -> handler.post { callback.onLocationResult(LocationResult(location)) } }
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        synchronized(requests) { requests.remove(callback) }
    }

    internal companion object {
        private val requests = LinkedHashMap<LocationCallback, Handler>()

        fun deliver(location: Location) {
            val current = synchronized(requests) { requests.toList() }
            current.forEach { (callback, handler) ->
                handler.post { callback.onLocationResult(LocationResult(location)) }
            }
        }
    }
}
