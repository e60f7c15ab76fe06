/*
 * Runs its permission and setting checks once, in the constructor. If both pass, it hands itself
 * to LocationUpdateTask. The fused provider then calls onLocationResult, which copies each latest
 * fix into a LocationInfo for onLocation. A permission granted or a setting switched on later is
 * not noticed by an existing instance, so a new one must be built.
 */
package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import app.logging.Logger
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

/**
 * One running request for location updates every intervalMillis, started on creation: without the
 * fine-location permission callbacks get onError with its name, with location turned off in the
 * system settings onDisabled, else every fix as onLocation.
 */
class LocationUpdateClient(
    context: Context,
    intervalMillis: Int,
    val apiClient: LocationClient,
    private val logger: Logger,
    private val callbacks: LocationCallbacks
) : LocationCallback() {

    /**
     * Each callback may be null, which makes that outcome silent apart from the log line.
     */
    class LocationCallbacks(
        val onLocation: ((LocationSource.LocationInfo?) -> Unit)?,
        val onError: ((String) -> Unit)?,
        val onDisabled: (() -> Unit)?
    )

    /**
     * Declared before init, so it already exists when init passes this object on. The Int
     * milliseconds become a Long interval.
     */
    val request: LocationRequest = LocationRequest.create().setInterval(intervalMillis.toLong())

    init {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        /**
         * Permission is tested before the location setting, so with both missing only onError
         * fires.
         */
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            logger.warn("No permission for location updates.")
            callbacks.onError?.invoke(Manifest.permission.ACCESS_FINE_LOCATION)
        } else if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            logger.warn("Location is turned off.")
            callbacks.onDisabled?.invoke()
        } else {
            LocationUpdateTask(this).invoke()
        }
    }

    override fun onLocationResult(result: LocationResult) {
        // Only the newest fix of the batch is reported; any earlier ones in the same result are
        // dropped.
        val location = result.lastLocation
        val info = LocationSource.LocationInfo(
            location.latitude,
            location.longitude,
            location.altitude,
            location.accuracy,
            location.time
        )
        logger.verbose("Location update: $info")
        callbacks.onLocation?.invoke(info)
    }
}
