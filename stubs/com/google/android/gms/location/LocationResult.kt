// Stand-in for Google Play services fused location (needs Google Play services, which Robolectric lacks): one location update.
package com.google.android.gms.location

import android.location.Location

/**
 * Holds only one fix; the library's keeps a list, getLocations, ending with lastLocation.
 */
class LocationResult internal constructor(val lastLocation: Location)
