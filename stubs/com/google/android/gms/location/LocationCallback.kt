// Stand-in for Google Play services fused location (needs Google Play services, which Robolectric lacks): the receiver of location updates.
package com.google.android.gms.location

/**
 * Unlike the library's class, there is no onLocationAvailability to override.
 */
abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) {
    }
}
