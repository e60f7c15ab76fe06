/*
 * Removes one BasePendingResult from a PendingResultsRegistry once a status is reported for it, so
 * that a later cancelAll no longer reaches it.
 */
package app.connection;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import status.PendingCall;

public final class ResultRemovalListener implements PendingCall.StatusListener {

    public final BasePendingResult result;
    public final PendingResultsRegistry registry;


    public ResultRemovalListener(PendingResultsRegistry registry, BasePendingResult result) {
        this.registry = registry;
        this.result = result;
    }


    @Override
    public void onStatus(Status status) {
        // A second status finds no entry and changes nothing.
        registry.pendingResults.remove(result);
    }
}
