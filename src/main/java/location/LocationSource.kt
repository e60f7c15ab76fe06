/*
 * Declares location access as great-circle distance, the latest known location, one-shot requests
 * and cancelable subscriptions, plus a serializable location record.
 */
package location

import java.io.Serializable

interface LocationSource {

    fun distanceBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double

    fun getLastLocation(): LocationInfo?

    class LocationInfo(
        val latitude: Double,
        val longitude: Double,
        val altitude: Double = 0.0,
        val accuracy: Float = 0f,
        val time: Long = 0L
    ): Serializable{
        override fun toString(): String {
            // Altitude and accuracy are truncated: LocationInfo(52.5, 13.4, 34.7, 5.9f) prints
            // "52.5, 13.4 at 34m (accuracy: 5 meters)".
            return "%s, %s at %sm (accuracy: %s meters)".format(
                latitude, longitude, altitude.toInt(), accuracy.toInt()
            )
        }
    }

    fun requestLocation(
        onError: (String) -> Unit,
        onDisabled: () -> Unit,
        onLocation: (LocationInfo?) -> Unit
    )

    /**
     * The returned function cancels this subscription.
     */
    fun addRequest(
        onError: (String) -> Unit,
        onDisabled: () -> Unit,
        onLocation: (LocationInfo?) -> Unit
    ): () -> Unit

    /**
     * Same as [addRequest], under the names the location settings screen gives its callbacks.
     */
    fun requestUpdates(
        missingPermission: (String) -> Unit,
        locationDisabled: () -> Unit,
        receivedLocationUpdate: (LocationInfo?) -> Unit
    ): () -> Unit = addRequest(missingPermission, locationDisabled, receivedLocationUpdate)
}
