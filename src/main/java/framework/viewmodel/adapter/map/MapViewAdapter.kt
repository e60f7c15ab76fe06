/*
 * Binds a MapView to center and zoom state. Lifecycle events from the given owner are forwarded to
 * the view, and each resume requests the map. When the map arrives, the camera is set from the
 * current state, two host wrappers of this adapter are installed, and observers on center and zoom
 * move the camera when either changes. Destroy clears the map reference.
 */
package framework.viewmodel.adapter.map

import android.os.RemoteException
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import mapmodel.MapSection
import app.state2.StateHolder
import app.ui2.LockableView

class MapViewAdapter(
    view: MapView,
    lifecycle: Lifecycle,
    initialCenter: MapSection.Coordinate = MapSection.Coordinate(0.0, 0.0),
    initialZoom: Float = 0f
) : LockableView(view, View.GONE), MapSection {
    /**
     * Non-null from map delivery until destroy; the update handlers do nothing while it is null.
     */
    internal var googleMap: GoogleMap? = null
    /**
     * Holds the functions returned by the latest observe calls, which bindMap invokes whenever it
     * runs again.
     */
    private var centerJob: (() -> Unit)? = null
    private var zoomJob: (() -> Unit)? = null

    override val center = StateHolder(initialCenter)
    override val zoom = StateHolder(initialZoom)
    override val ready = StateHolder(false)

    init {
        lifecycle.addObserver(LifeCycleHandler(view, ::onMapCreated, ::onMapDestroyed))
    }

    // Map calls go straight to the map's delegate; remote failures are rethrown unchecked.
    private fun onMapCreated(map: GoogleMap) {
        googleMap = map
        // The initial camera comes from the current state; with the defaults it is (0.0, 0.0) at
        // zoom 0.
        val update = s8.b_2.a(LatLng(center.value.lat, center.value.lng), zoom.value)
        try {
            Preconditions.k(update, "CameraUpdate must not be null.")
            map.a.i0(update.a)
        } catch (e: RemoteException) {
            throw u8.a_2(e)
        }
        try {
            // Both host wrappers hold this adapter and differ only in the second argument, 0 or 1.
            map.a.G(s8.j_2(MapViewAdapterHost(this, 0)))
        } catch (e: RemoteException) {
            throw u8.a_2(e)
        }
        try {
            map.a.m0(s8.k_2(MapViewAdapterHost(this, 1)))
        } catch (e: RemoteException) {
            throw u8.a_2(e)
        }
        // Runs after googleMap is assigned so the observers' handlers find a map to act on.
        bindMap(map)
    }

    private fun onMapDestroyed() {
        googleMap = null
        bindMap(null)
    }

    /**
     * Each resume can deliver the map again, so functions kept from the previous observe calls are
     * invoked before a new pair is stored; a null map stores no new pair.
     */
    private fun bindMap(map: GoogleMap?) {
        centerJob?.invoke()
        zoomJob?.invoke()

        if (map != null) {
            centerJob = center.observe(::centerUpdated)
            zoomJob = zoom.observe(::zoomUpdated)
        }
    }

    private fun centerUpdated(coordinate: MapSection.Coordinate) {
        googleMap?.apply {
            // Moves the camera only when the coordinate differs from a().l's l or m; for example,
            // setting (10.0, 20.0) while those read 10.0 and 20.0 makes no map call.
            if (coordinate.lat != a().l.l || coordinate.lng != a().l.m) {
                try {
                    a.o0()
                } catch (e: RemoteException) {
                    throw u8.a_2(e)
                }
                val update = s8.b_2.a(LatLng(coordinate.lat, coordinate.lng), zoom.value)
                try {
                    Preconditions.k(update, "CameraUpdate must not be null.")
                    a.T0(update.a)
                } catch (e: RemoteException) {
                    throw u8.a_2(e)
                }
            }
        }
    }

    private fun zoomUpdated(zoomLevel: Float) {
        googleMap?.apply {
            // As with center, a zoom equal to a().m makes no map call, and the move keeps the
            // current center state.
            if (zoomLevel != a().m) {
                try {
                    a.o0()
                } catch (e: RemoteException) {
                    throw u8.a_2(e)
                }
                val update = s8.b_2.a(LatLng(center.value.lat, center.value.lng), zoomLevel)
                try {
                    Preconditions.k(update, "CameraUpdate must not be null.")
                    a.T0(update.a)
                } catch (e: RemoteException) {
                    throw u8.a_2(e)
                }
            }
        }
    }

    /**
     * Forwards each lifecycle event of the owner to the MapView method of the same name; onCreate
     * passes no saved state.
     */
    class LifeCycleHandler(
        private val mapView: MapView,
        private val mapCallback: (GoogleMap) -> Unit,
        private val destroyCallback: () -> Unit
    ) : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate() {
            mapView.onCreate(null)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            mapView.onStart()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            mapView.onDestroy()
            destroyCallback()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            mapView.onResume()
            // Requested on every resume, so onMapCreated reapplies the camera from state and
            // rebinds the observers after each pause.
            mapView.getMapAsync(mapCallback)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onStop() {
            mapView.onStop()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
            mapView.onPause()
        }
    }
}
