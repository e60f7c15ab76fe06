/*
 * Lifecycle calls that mirror a view's onCreate through onDestroy, plus two ways to reach the map:
 * the callback-based getMapAsync and getMap, which returns an opaque wrapper.
 */
package app.maps.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import dynamic.IObjectWrapper;

public interface IMapViewDelegate extends IInterface {

    void onCreate(@RecentlyNonNull Bundle savedInstanceState);

    void getMapAsync(OnMapReadyCallback callback);

    void onResume();

    void onDestroy();

    void onStart();

    void onStop();

    void onPause();

    @RecentlyNonNull
    IObjectWrapper getMap() throws RemoteException;

}
