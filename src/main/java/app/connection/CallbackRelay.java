/*
 * Forwards a client's connection callbacks to an attached ClientConnectionHelper, tagging failures
 * with the API and auto mode this relay was built for. The helper field must be assigned before
 * any callback arrives, and getHelper checks this on every call.
 */
package app.connection;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.internal.h_2;

import connectivity.ConnectionOutcome;

public final class CallbackRelay implements GoogleApiClient.b_2, GoogleApiClient.c_2 {

    public ClientConnectionHelper helper;

    public final a_2<?> api;
    public final boolean autoMode;


    public CallbackRelay(a_2<?> api, boolean autoMode) {
        this.api = api;
        this.autoMode = autoMode;
    }


    public final ClientConnectionHelper getHelper() {
        h_2.k(helper, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
        return helper;
    }


    @Override
    public void q(Bundle connectionHint) {
        getHelper().onConnected(connectionHint);
    }

    @Override
    public void h(int cause) {
        getHelper().onConnectionSuspended(cause);
    }

    @Override
    public void l(ConnectionOutcome result) {
        // Only the failure path passes api and autoMode, which lets the helper tell which API
        // failed and how.
        getHelper().onApiFailure(result, api, autoMode);
    }
}
