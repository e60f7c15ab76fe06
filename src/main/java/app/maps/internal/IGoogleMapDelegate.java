/*
 * Operations on a ready map: setting camera listeners, moving or animating the camera with a
 * wrapped update, reading its position and clearing it.
 */
package app.maps.internal;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.maps.model.CameraPosition;

import dynamic.IObjectWrapper;

import javax.annotation.Nullable;

public interface IGoogleMapDelegate extends IInterface {

    void setOnCameraMoveStartedListener(@Nullable OnCameraMoveStartedListener listener);

    void setOnCameraIdleListener(@Nullable OnCameraIdleListener listener);

    void animateCamera(@RecentlyNonNull IObjectWrapper cameraUpdate) ;

    /**
     * Only this method declares RemoteException, so callers must handle a failed position query.
     */
    @RecentlyNonNull
    CameraPosition getCameraPosition() throws RemoteException;

    void clear();

    void moveCamera(@RecentlyNonNull IObjectWrapper cameraUpdate);

}
