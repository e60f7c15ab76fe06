/*
 * Receives the remote map-ready call and turns the binder it carries into an IGoogleMapDelegate.
 * It wraps that delegate in a GoogleMap and passes it to the callback held by OnMapReadyHolder,
 * which this stub must be an instance of.
 */
package app.maps.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import maps.GoogleMap;
import maps.OnMapReadyHolder;

public abstract class OnMapReadyCallbackStub extends transport.RemoteStub implements OnMapReadyCallback {

    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(
            final int code,
            final Parcel data,
            final Parcel reply,
            final int flags) {
        switch (code) {
            case 1: {
                final IBinder binder = data.readStrongBinder();
                final IGoogleMapDelegate delegate;
                // A null binder is not rejected: the callback still gets a GoogleMap, built around
                // a null delegate.
                if (binder == null) {
                    delegate = null;
                } else {
                    // Use the in-process delegate when there is one, else talk to the binder through a proxy.
                    final IInterface local = binder.queryLocalInterface(
                            "com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    delegate = local instanceof IGoogleMapDelegate
                            ? (IGoogleMapDelegate) local
                            : new GoogleMapProxy(binder);
                }
                ((OnMapReadyHolder) this).callback.onMapReady(new GoogleMap(delegate));
                reply.writeNoException();
                return true;
            }
            default:
                // Codes other than 1 return false without touching data or reply.
                return false;
        }
    }

}
