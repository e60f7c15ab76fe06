/*
 * Contract for a factory that turns a target position and zoom level into an opaque camera-update
 * wrapper.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.maps.model.LatLng;

import dynamic.IObjectWrapper;

public interface ICameraUpdateFactoryDelegate extends IInterface {

    @RecentlyNonNull
    IObjectWrapper newLatLngZoom(@RecentlyNonNull LatLng latLng, float zoom) throws RemoteException;

}
