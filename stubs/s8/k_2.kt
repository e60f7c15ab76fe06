// Stand-in for Google Maps' camera-idle listener wrapper (needs Google Play services, which Robolectric lacks), under the shrunk name the app calls.
package s8

import com.google.android.gms.maps.GoogleMap

class k_2(private val listener: GoogleMap.OnCameraIdleListener) {
    fun onCameraIdle() {
        listener.onCameraIdle()
    }
}
