// Stand-in for Google Maps `LatLng` (needs Google Play services, which Robolectric lacks), with the shrunk field names the app reads: `l` latitude, `m` longitude.
package com.google.android.gms.maps.model

/**
 * Keeps values as given, unlike the library, which clamps latitude to ±90 and wraps longitude into
 * -180..180.
 */
class LatLng(latitude: Double, longitude: Double) {
    @JvmField
    val l: Double = latitude

    @JvmField
    val m: Double = longitude
}
