package app.connection;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import completion.CompletionSource;
import status.StatusException;

public final class PendingResultsRegistry {

    /**
     * Pending results, held weakly, each mapped to a flag that selects it for
     * {@link #cancelAll} even when not everything is cancelled.
     */
    public final Map<BasePendingResult<?>, Boolean> pendingResults = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Completion sources, held weakly, each mapped to a flag that selects it for
     * {@link #cancelAll} even when not everything is cancelled.
     */
    public final Map<CompletionSource<?>, Boolean> pendingCallbacks = Collections.synchronizedMap(new WeakHashMap<>());


    public PendingResultsRegistry() { }


    /**
     * Hands the given status to the tracked results and fails the tracked
     * completion sources with it.
     *
     * @param all     if true, every entry is affected; otherwise only the flagged ones
     * @param status  the status to report
     */
    public final void cancelAll(boolean all, Status status) {
        // Both maps are copied under their own locks so entries can be removed while results are
        // notified without breaking iteration.
        Map<BasePendingResult<?>, Boolean> results;
        synchronized (pendingResults) {
            results = new HashMap<>(this.pendingResults);
        }
        Map<CompletionSource<?>, Boolean> callbacks;
        synchronized (pendingCallbacks) {
            callbacks = new HashMap<>(pendingCallbacks);
        }
        for (Map.Entry<BasePendingResult<?>, Boolean> entry : results.entrySet()) {
            // A false flag leaves the entry untouched unless all is true.
            if (all || entry.getValue()) {
                entry.getKey().d(status);
            }
        }
        for (Map.Entry<CompletionSource<?>, Boolean> entry : callbacks.entrySet()) {
            if (all || entry.getValue()) {
                // Each source gets its own exception wrapping the same status.
                entry.getKey().setFailure(new StatusException(status));
            }
        }
    }
}
