/*
 * Serves one-shot location requests and ongoing subscriptions from a single live update client. A
 * one-shot request is first answered from LocationCache; when that yields no location, the
 * callback is queued in pendingCallbacks and live updates start. Each live update, permission
 * error or disabled signal goes once to every queued callback, which are then dropped, and to
 * every subscriber in activeCallbacks. Live updates stop after any report, and on unsubscribe,
 * once no subscriber remains.
 */
package location

import android.content.Context
import app.logging.Logger
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class LocationProvider(
    val context: Context,
    val options: LocationOptions,
    val logger: Logger
): LocationSource {
    /**
     * Shared by every LocationUpdateClient this provider creates.
     */
    private val locationClient = LocationClient(context, logger)
    private val lastLocationCache = LocationCache(context, logger)

    class LocationOptions(
        intervalMillis: Int
    )

    private var activeRequest: LocationUpdateClient? = null
    private var lastLocation: LocationSource.LocationInfo? = null

    /**
     * One-shot callbacks waiting for the next live report; emptied after each report.
     */
    private val pendingCallbacks: ArrayList<LocationUpdateClient.LocationCallbacks> = arrayListOf()

    /**
     * A read-only list replaced on each change, so a loop over it keeps the old list if a callback
     * unsubscribes meanwhile.
     */
    private var activeCallbacks: List<LocationUpdateClient.LocationCallbacks> = emptyList()

    /**
     * Haversine great-circle distance in meters; e.g. (0,0) to (1,0): deltaLat ≈ 0.017453 rad, a ≈
     * 7.615e-5, c ≈ 0.017453, giving about 111195 m.
     */
    override fun distanceBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Mean Earth radius in meters.
        val R = 6371008.8

        val lat1Rad = Math.toRadians(lat1)
        val lat2Rad = Math.toRadians(lat2)
        val deltaLat = Math.toRadians(lat2-lat1)
        val deltaLon = Math.toRadians(lon2-lon1)

        val a = sin(deltaLat/2) * sin(deltaLat/2) +
                cos(lat1Rad) * cos(lat2Rad) *
                sin(deltaLon/2) * sin(deltaLon/2)
        val c = 2 * atan2(sqrt(a), sqrt(1-a))

        return R * c
    }

    override fun addRequest(
        onError: (String) -> Unit,
        onDisabled: () -> Unit,
        onLocation: (LocationSource.LocationInfo?) -> Unit
    ): () -> Unit {
        val cb = LocationUpdateClient.LocationCallbacks(
            onLocation,
            onError,
            onDisabled
        )
        // Each call starts a new update client and replaces any active one after removing it
        // from the API client.
        activeCallbacks += cb
        startUpdates()
        // Unsubscribing twice is harmless, since removing an absent callback leaves the list
        // unchanged.
        return {
            activeCallbacks -= cb
            if(activeCallbacks.isEmpty()){
                stopUpdates()
            }
        }
    }

    override fun getLastLocation(): LocationSource.LocationInfo? {
        return lastLocation
    }

    override fun requestLocation(
        onError: (String) -> Unit,
        onDisabled: () -> Unit,
        onLocation: (LocationSource.LocationInfo?) -> Unit

    ) {
        logger.info("Location request.")
        val cb = LocationUpdateClient.LocationCallbacks(
            onLocation = onLocation,
            onError = onError,
            onDisabled = onDisabled
        )
        // The cache also keeps a null result, so after an empty first lookup every one-shot
        // request waits for a live update.
        lastLocationCache.retrieveLocation(
            LocationUpdateClient.LocationCallbacks(
                onLocation = {
                    if(it != null){
                        // Passing the cached value through reportLocation also sets lastLocation
                        // and serves any other waiting callbacks.
                        reportLocation(it)
                        cb.onLocation?.invoke(it)
                    } else {
                        // Queued before startUpdates so the first live report reaches it.
                        pendingCallbacks.add(cb)
                        startUpdates()
                    }
                },
                onError = onError,
                onDisabled = onDisabled
            )
        )
    }

    private fun startUpdates(){
        // Removing the previous client first keeps at most one registration with the API client.
        stopUpdates()
        activeRequest = LocationUpdateClient(
            context,
            1000,
            locationClient,
            logger,
            LocationUpdateClient.LocationCallbacks(
                onLocation = ::reportLocation,
                onError = ::reportMissingPermission,
                onDisabled = ::reportLocationDisabled
            )
        )
    }

    private fun stopUpdates(){
        activeRequest?.let { it.apiClient.removeLocationUpdates(it) }
        activeRequest = null
    }

    private fun reportLocation(info: LocationSource.LocationInfo?) {
        lastLocation = info

        // Queued callbacks receive even a null location, while subscribers only get non-null ones.
        pendingCallbacks.forEach {
            it.onLocation?.invoke(info)
        }
        pendingCallbacks.clear()

        if(info != null){
            activeCallbacks.forEach {
                it.onLocation?.invoke(info)
            }
        }

        if(activeCallbacks.isEmpty()){
            stopUpdates()
        }
    }

    private fun reportLocationDisabled() {
        pendingCallbacks.forEach {
            it.onDisabled?.invoke()
        }
        pendingCallbacks.clear()

        activeCallbacks.forEach {
            it.onDisabled?.invoke()
        }

        if(activeCallbacks.isEmpty()){
            stopUpdates()
        }
    }

    private fun reportMissingPermission(permission: String) {
        pendingCallbacks.forEach {
            it.onError?.invoke(permission)
        }
        pendingCallbacks.clear()

        activeCallbacks.forEach {
            it.onError?.invoke(permission)
        }

        if(activeCallbacks.isEmpty()){
            stopUpdates()
        }
    }

}
