/*
 * Binder marker interface for camera-move-started listeners, with no methods of its own.
 */
package app.maps.internal;

import android.os.IInterface;

public interface OnCameraMoveStartedListener extends IInterface {}
