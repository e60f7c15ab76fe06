/*
 * Receives the remote camera-idle event and copies the map's settled target and zoom into the
 * adapter's center and zoom values, then sets its ready flag to false. It reaches the adapter by
 * casting itself to CameraIdleHolder, and that holder's host to MapViewAdapterHost, so any other
 * subclass fails with a ClassCastException.
 */
package app.maps.internal;

import android.os.Parcel;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import framework.viewmodel.adapter.map.MapViewAdapter;
import framework.viewmodel.adapter.map.MapViewAdapterHost;
import geo.Geo;
import maps.CameraIdleHolder;
import maps.GoogleMap;

public abstract class OnCameraIdleListenerStub extends transport.RemoteStub
        implements OnCameraIdleListener {

    public OnCameraIdleListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    public final boolean dispatchTransaction(
            final int code,
            final Parcel data,
            final Parcel reply,
            final int flags) {
        // Only code 1 is handled, and nothing is read from data.
        switch (code) {
            case 1: {
                MapViewAdapter mapViewAdapter = ((MapViewAdapterHost) ((CameraIdleHolder) this).host).mapViewAdapter;

                // Publish the camera's centre and zoom once it has settled.
                GoogleMap googleMap = mapViewAdapter.googleMap;
                // Each step skips its update when the map, position or target is null, so a map
                // that is not yet attached leaves center unchanged.
                if (googleMap != null) {
                    CameraPosition cameraPosition = googleMap.getCameraPosition();

                    if (cameraPosition != null) {
                        LatLng latLng = cameraPosition.target;

                        if (latLng != null) {
                            mapViewAdapter.center.setValue(new Geo.Coordinates(latLng.latitude, latLng.longitude));
                        }
                    }
                }
                // The map and position are fetched again here, so zoom is still published when the
                // target was null.
                GoogleMap currentMap = mapViewAdapter.googleMap;
                if (currentMap != null) {
                    CameraPosition cameraPosition = currentMap.getCameraPosition();

                    if (cameraPosition != null) {
                        float zoom = cameraPosition.zoom;

                        mapViewAdapter.zoom.setValue(zoom);
                    }
                }
                // Ready is cleared on every idle event, the opposite of the move-started stub,
                // which sets it to true.
                mapViewAdapter.ready.setValue(Boolean.FALSE);

                reply.writeNoException();
                return true;
            }
            default:
                return false;
        }
    }

}
