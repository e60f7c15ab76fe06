/*
 * Remembers the first result of the fused provider's last-known-location query and serves it to
 * later callers. retrieveLocation answers from the cached value once one exists, queries the
 * provider only while fine location permission is granted, and otherwise reports the permission
 * name through onError. The cache is set even when the provider returns no location, so a null
 * result is reused as well; hasLocation, not a null check, marks whether a result exists.
 */
package location

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.logging.Logger
import com.google.android.gms.location.LocationServices

class LocationCache(val context: Context, val logger: Logger) {
    var hasLocation = false
    var lastLocation: LocationSource.LocationInfo? = null

    fun retrieveLocation(callbacks: LocationUpdateClient.LocationCallbacks) {
        if (hasLocation) {
            callbacks.onLocation?.invoke(lastLocation)
        } else if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            checkLastKnownLocation(callbacks)
        } else {
            callbacks.onError?.invoke("android.permission.ACCESS_FINE_LOCATION")
        }
    }

    private fun checkLastKnownLocation(callbacks: LocationUpdateClient.LocationCallbacks) {
        val onResult: (LocationSource.LocationInfo?) -> Unit = { info ->
            lastLocation = info
            hasLocation = true
            callbacks.onLocation?.invoke(info)
        }
        logger.debug("Checking last known location.")
        // Checked again because the provider call needs the permission; callers coming through
        // retrieveLocation have just passed the same check.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            throw IllegalStateException("Missing permission for location access.")
        }
        LocationServices.getFusedLocationProviderClient(context).lastLocation
            .addOnSuccessListener { location ->
                onResult(location?.let {
                    LocationSource.LocationInfo(it.latitude, it.longitude, it.altitude, it.accuracy, it.time)
                })
            }
    }
}
