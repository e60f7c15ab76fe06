/*
 * Contract for a client's connection state: connect, disconnect and report connection. It also
 * takes the connect, suspend and per-API failure callbacks, and accepts tasks through submit.
 */
package app.connection;

import android.os.Bundle;

import com.google.android.gms.common.api.a_2;

import connectivity.ConnectionOutcome;
import status.CallResult;

public interface ConnectionState {

    void connect();

    void disconnect();

    boolean isConnected();

    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);

    void onApiFailure(ConnectionOutcome result, a_2<?> api, boolean autoMode);

    <A extends a_2.b_2, T extends com.google.android.gms.common.api.internal.b_2<? extends CallResult, A>> T submit(T task);
}
