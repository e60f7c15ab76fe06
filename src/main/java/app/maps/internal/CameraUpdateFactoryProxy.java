/*
 * Client-side binder proxy that asks a remote camera-update factory to build an update from a
 * target position and zoom level, and returns it as the opaque wrapper that moveCamera and
 * animateCamera take.
 */
package app.maps.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import dynamic.IObjectWrapper;
import remote.RemoteProxy;
import transport.ParcelUtil;

public final class CameraUpdateFactoryProxy extends RemoteProxy
        implements ICameraUpdateFactoryDelegate {

    public CameraUpdateFactoryProxy(final IBinder remote) {
        super(
                remote,
                "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate",
                4);
    }

    @Override
    public final IObjectWrapper newLatLngZoom(
            final LatLng latLng, final float zoom) throws RemoteException {
        final Parcel parcel = this.obtainParcel();
        ParcelUtil.writeParcelable(parcel, latLng);
        parcel.writeFloat(zoom);
        // The position is written before the zoom under transaction code 9, so the remote side
        // must read them in that order.
        final Parcel reply = this.transactAndRead(9, parcel);
        final IObjectWrapper cameraUpdate = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // The reply is recycled only after its binder has been read.
        reply.recycle();
        return cameraUpdate;
    }

}
