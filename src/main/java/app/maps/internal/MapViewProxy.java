/*
 * Client-side binder proxy for a remote map view. Each lifecycle call and getMapAsync goes out
 * through transactOneway under its own transaction code. Only getMap uses transactAndRead and
 * waits for a reply that carries the map's binder. Any arguments are written into the parcel from
 * obtainParcel before it is sent.
 */
package app.maps.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import dynamic.IObjectWrapper;
import remote.RemoteProxy;
import transport.ParcelUtil;

public final class MapViewProxy extends RemoteProxy implements IMapViewDelegate {

    public MapViewProxy(final IBinder remote) {
        super(
                remote,
                "com.google.android.gms.maps.internal.IMapViewDelegate",
                4);
    }

    @Override
    public final void onPause() {
        // Calls without arguments send the parcel just as obtained, and only the transaction code
        // tells them apart, so each code must match the remote interface.
        this.transactOneway(4, this.obtainParcel());
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        final Parcel data = this.obtainParcel();
        ParcelUtil.writeParcelable(data, savedInstanceState);
        this.transactOneway(2, data);
    }

    @Override
    public final void getMapAsync(final OnMapReadyCallback onMapReadyCallback) {
        final Parcel data = this.obtainParcel();
        // The callback goes as a strong binder, so the remote side can later call its onMapReady,
        // which arrives as code 1.
        ParcelUtil.writeStrongInterface(data, onMapReadyCallback);
        this.transactOneway(9, data);
    }

    @Override
    public final IObjectWrapper getMap() throws RemoteException {
        final Parcel reply = this.transactAndRead(8, this.obtainParcel());
        final IObjectWrapper map = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return map;
    }

    @Override
    public final void onResume() {
        this.transactOneway(3, this.obtainParcel());
    }

    @Override
    public final void onDestroy() {
        this.transactOneway(5, this.obtainParcel());
    }

    @Override
    public final void onStart() {
        this.transactOneway(12, this.obtainParcel());
    }

    @Override
    public final void onStop() {
        this.transactOneway(13, this.obtainParcel());
    }

}
