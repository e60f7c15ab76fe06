/*
 * Handles the remote camera-move-started event by setting the adapter's ready flag to true. It
 * reaches the adapter through casts to CameraMoveHolder and MapViewAdapterHost.
 */
package app.maps.internal;

import android.os.Parcel;

import checks.Preconditions;
import framework.viewmodel.adapter.map.MapViewAdapter;
import framework.viewmodel.adapter.map.MapViewAdapterHost;
import maps.CameraMoveHolder;

public abstract class OnCameraMoveStartedListenerStub extends transport.RemoteStub
        implements OnCameraMoveStartedListener {

    public OnCameraMoveStartedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    public final boolean dispatchTransaction(
            final int code,
            final Parcel data,
            final Parcel reply,
            final int flags) {
        switch (code) {
            case 1: {
                // The move reason is read but not used.
                data.readInt();

                MapViewAdapter mapViewAdapter = ((MapViewAdapterHost) ((CameraMoveHolder) this).host).mapViewAdapter;

                // A null adapter fails here, with the message "this$0", before the flag is set.
                Preconditions.checkNotNull(mapViewAdapter, "this$0");
                mapViewAdapter.ready.setValue(Boolean.TRUE);
                reply.writeNoException();
                return true;
            }
            default:
                // Codes other than 1 return false and write nothing to reply.
                return false;
        }
    }

}
