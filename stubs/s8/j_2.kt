// Stand-in for Google Maps' camera-move-started listener wrapper (needs Google Play services, which Robolectric lacks), under the shrunk name the app calls.
package s8

import com.google.android.gms.maps.GoogleMap

class j_2(private val listener: GoogleMap.OnCameraMoveStartedListener) {
    fun onCameraMoveStarted(reason: Int) {
        listener.onCameraMoveStarted(reason)
    }
}
