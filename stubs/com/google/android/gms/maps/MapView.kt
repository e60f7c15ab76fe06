// Stand-in for Google Maps `MapView` (needs Google Play services, which Robolectric lacks): a plain view holding a stand-in map.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Draws no tiles; its map exists from onCreate until onDestroy and keeps its camera in between.
 */
class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var map: GoogleMap? = null
    private val handler = Handler(Looper.getMainLooper())

    fun onCreate(savedInstanceState: Bundle?) {
        if (map == null) map = GoogleMap()
    }

    /**
     * Empty here; the library's MapView forwards these lifecycle calls to the map's renderer.
     */
    fun onStart() {
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun onStop() {
    }

    fun onDestroy() {
        map?.a?.o0()
        map = null
    }

    /** Hands over the map on the main thread, once it exists. */
    fun getMapAsync(callback: (GoogleMap) -> Unit) {
        handler.post { map?.let(callback) }
    }
}
