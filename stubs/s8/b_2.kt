// Stand-in for Google Maps `CameraUpdateFactory` (needs Google Play services, which Robolectric lacks), under the shrunk name the app calls.
package s8

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

/**
 * newLatLngZoom works uninitialized here; Maps throws until initialized.
 */
object b_2 {
    /** newLatLngZoom */
    @JvmStatic
    fun a(target: LatLng, zoom: Float): CameraUpdate = CameraUpdate(CameraPosition(target, zoom))
}
