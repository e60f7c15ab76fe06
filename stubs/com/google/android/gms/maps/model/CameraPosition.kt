// Stand-in for Google Maps `CameraPosition` (needs Google Play services, which Robolectric lacks), with the shrunk field names the app reads: `l` target, `m` zoom.
package com.google.android.gms.maps.model

/**
 * No tilt or bearing here, unlike the library's CameraPosition.
 */
class CameraPosition(target: LatLng, zoom: Float) {
    @JvmField
    val l: LatLng = target

    @JvmField
    val m: Float = zoom
}
