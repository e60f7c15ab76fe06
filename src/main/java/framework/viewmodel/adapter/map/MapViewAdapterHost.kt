package framework.viewmodel.adapter.map

import com.google.android.gms.maps.GoogleMap
import mapmodel.MapSection

/**
 * The adapter's camera listener: kind 0 marks a starting move as ready, kind 1 publishes where the
 * camera settled and clears ready.
 */
class MapViewAdapterHost(
    val mapViewAdapter: MapViewAdapter,
    private val kind: Int
) : GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener {

    override fun onCameraMoveStarted(reason: Int) {
        handle()
    }

    override fun onCameraIdle() {
        handle()
    }

    /**
     * Both callbacks come here, and kind, not the callback that fired, picks the branch.
     */
    private fun handle() {
        if (kind == 0) {
            mapViewAdapter.ready.value = true
        } else {
            // Without a map, center and zoom are left as they are.
            mapViewAdapter.googleMap?.a()?.let { position ->
                mapViewAdapter.center.value = MapSection.Coordinate(position.l.l, position.l.m)
                mapViewAdapter.zoom.value = position.m
            }
            // ready is cleared even when there is no map, so it is false after every idle for kind
            // 1.
            mapViewAdapter.ready.value = false
        }
    }
}
