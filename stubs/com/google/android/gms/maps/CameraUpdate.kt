// Stand-in for Google Maps `CameraUpdate` (needs Google Play services, which Robolectric lacks): `a` is where the camera is to go.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(@JvmField val a: CameraPosition)
