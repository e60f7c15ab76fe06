/*
 * Entry point that is set up through initialize with a wrapped context and service version, and
 * that then hands out map-creator, map-view and camera-update factory delegates.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMapOptions;

import dynamic.IObjectWrapper;
import transport.IMapCreator;

import javax.annotation.Nullable;

public interface IMapsCreatorDelegate extends IInterface {

    void initialize(IObjectWrapper context, int serviceMajorVersion) ;

    IMapCreator getMapCreatorDelegate() throws RemoteException;

    /**
     * The options may be null.
     */
    IMapViewDelegate newMapViewDelegate(
            IObjectWrapper context,
            @Nullable GoogleMapOptions googleMapOptions) throws RemoteException;

    ICameraUpdateFactoryDelegate getCameraUpdateFactoryDelegate() throws RemoteException;

}
