/*
 * Receives connection callbacks for an i_2 manager. On connect it starts the manager's
 * RemoteClient with a RemoteCallback, and it ignores suspension. On failure it chooses between o
 * then j and f while holding the manager's lock b.
 */
package app.connection;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.i_2;

import java.util.Objects;

import connectivity.ConnectionOutcome;
import remote.RemoteClient;
import support.ConstructorMarker;

public final class ConnectionListener implements GoogleApiClient.b_2, GoogleApiClient.c_2 {

    public final i_2 manager;


    public ConnectionListener(i_2 manager, ConstructorMarker unused) {
        this.manager = manager;
    }


    @Override
    public void q(Bundle connectionHint) {
        // This only checks that r is set; its value is not used here.
        Objects.requireNonNull(manager.r, "null reference");
        RemoteClient client = manager.k;
        Objects.requireNonNull(client, "null reference");
        client.start(new RemoteCallback(manager));
    }

    @Override
    public void h(int cause) {}

    @Override
    public void l(ConnectionOutcome result) {
        i_2 manager = this.manager;
        manager.b.lock();
        try {
            // o then j run only when l is true and the result cannot be resolved. A resolvable
            // result, or l false, is handed to f instead.
            boolean shouldKeepRunning = manager.l && !result.isResolvable();
            if (shouldKeepRunning) {
                i_2 manager1 = this.manager;
                manager1.o();
                manager1.j();
            } else {
                manager.f(result);
            }
        } finally {
            manager.b.unlock();
        }
    }
}
