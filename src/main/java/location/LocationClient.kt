/*
 * Wraps one fused location provider client made from the given context and logs each start and
 * stop. The same LocationUpdateClient object serves as the update callback and as the key for
 * removing it.
 */
package location

import android.content.Context
import android.os.Looper
import app.logging.Logger
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

/**
 * Starts and stops continuous updates from the fused location provider.
 */
class LocationClient(context: Context, private val logger: Logger) {
    private val fusedClient = LocationServices.getFusedLocationProviderClient(context)

    fun requestLocationUpdates(request: LocationRequest, client: LocationUpdateClient, looper: Looper) {
        logger.debug("Requesting location updates every ${request.interval} ms.")
        // Results arrive on the given looper's thread until the same client is passed to
        // removeLocationUpdates.
        fusedClient.requestLocationUpdates(request, client, looper)
    }

    fun removeLocationUpdates(client: LocationUpdateClient) {
        logger.debug("Removing location updates.")
        fusedClient.removeLocationUpdates(client)
    }
}
