/*
 * When invoked, registers its client for location updates with the client's own request, with
 * callbacks delivered on the main looper.
 */
package location

import android.os.Looper

class LocationUpdateTask(
    private val client: LocationUpdateClient
): () -> Unit {
    override fun invoke() {
        val apiClient = client.apiClient
        val request = client.request
        val mainLooper = Looper.getMainLooper()
        apiClient.requestLocationUpdates(request, client, mainLooper)
    }
}
