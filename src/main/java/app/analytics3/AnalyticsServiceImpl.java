/*
 * Forwards each analytics call to a shared MeasurementClient by queuing a task on its executor, so
 * the work runs off the calling thread. Calls that return data give the task a fresh
 * BundleResultReceiver and then block the caller on it for a fixed wait, from 50 ms to 10 s. When
 * no usable result arrives, most of them return a fallback value instead of failing. Calls that
 * return nothing just queue their task and return at once, except logEventInternal, which calls
 * the client directly on the caller's thread.
 */
package app.analytics3;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import measurement.BundleResultReceiver;
import measurement.ConditionalPropertiesTask;
import measurement.MaxUserPropertiesTask;
import measurement.MeasurementClient;
import measurement.QueryTask;
import measurement.SetConditionalPropertyTask;
import measurement.StringActionTask;
import measurement.UserPropertiesTask;

import api.AnalyticsService;

public final class AnalyticsServiceImpl implements AnalyticsService {

    /**
     * Every method uses this client: its executor runs all queued tasks, and its eventIdCounter
     * feeds the fallback id.
     */
    public final MeasurementClient service;

    public AnalyticsServiceImpl(MeasurementClient service){
        this.service = service;
    }

    @Override
    public final long nextRandomId() {
        MeasurementClient s = service;
        BundleResultReceiver p = new BundleResultReceiver();
        s.executor.execute(new QueryTask(s, p, 2));
        // Waits up to 500 ms. If no Long comes back, the fallback adds the client's
        // eventIdCounter, after incrementing it, to a time-seeded random long, so each fallback
        // also advances that shared counter.
        Long l = BundleResultReceiver.unwrapResult(p.awaitBundle(500L), Long.class);
        // Fall back to a locally generated id when the query times out
        return l == null ? new Random(System.nanoTime() ^ System.currentTimeMillis()).nextLong() + ++s.eventIdCounter
                : l.longValue();
    }

    @Override
    public final void resetAnalyticsData(String str) {
        MeasurementClient s = service;
        // Fire-and-forget: the string goes to a StringActionTask with action code 0, and the
        // method returns before the task runs.
        s.executor.execute(new StringActionTask(s,str,0));
    }

    @Override
    public final void logEvent(String str, String str2, Bundle bundle) {
        MeasurementClient s = service;
        // Queues a ConditionalPropertiesTask built with the bundle. This overload takes no
        // receiver, so nothing is awaited.
        s.executor.execute(new ConditionalPropertiesTask(s,str,str2,bundle));
    }

    @Override
    public final List<Bundle> getConditionalUserProperties(String str, String str2) {
        MeasurementClient s = service;
        BundleResultReceiver p = new BundleResultReceiver();
        s.executor.execute(new ConditionalPropertiesTask(s, str, str2, p));
        // Waits up to 5 s. A missing result becomes an immutable empty list, so callers never get
        // null but cannot add to that fallback.
        List list = BundleResultReceiver.unwrapResult(p.awaitBundle(5000L), List.class);
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public final String getAppInstanceId() {
        MeasurementClient s = service;
        BundleResultReceiver p = new BundleResultReceiver();
        s.executor.execute(new QueryTask(s, p,1));
        // Waits only 50 ms, the shortest wait here, and returns whatever awaitString gives; no
        // fallback is applied in this class.
        return p.awaitString(50L);
    }

    @Override
    public final int getMaxUserProperties(String str) {
        MeasurementClient s = service;
        BundleResultReceiver p = new BundleResultReceiver();
        s.executor.execute(new MaxUserPropertiesTask(s, str, p));
        Integer integer = BundleResultReceiver.unwrapResult(p.awaitBundle(10000L), Integer.class);
        // Waits up to 10 s; without an Integer result the method reports 25.
        return integer == null ? 25 : integer.intValue();
    }

    @Override
    public final Map<String, Object> getUserProperties(String str, String str2, boolean z) {
        MeasurementClient s = service;
        BundleResultReceiver p = new BundleResultReceiver();
        s.executor.execute(new UserPropertiesTask(s, str, str2, z, p));
        Bundle bundle = p.awaitBundle(5000L);
        // A missing or empty bundle, for example after the 5 s wait lapses, yields an immutable
        // empty map.
        if (bundle == null || bundle.size() == 0) {
            return Collections.emptyMap();
        }
        // Presized to the bundle's entry count. Keys whose values have other types are dropped, so
        // the map can end up smaller; for example {a=1.5, b=true} gives {a=1.5}.
        HashMap<String, Object> properties = new HashMap<>(bundle.size());
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only doubles, longs and strings are passed on
            if (value instanceof Double || value instanceof Long || value instanceof String) {
                properties.put(key, value);
            }
        }
        return properties;
    }

    @Override
    public final String getGmpAppId() {
        MeasurementClient s = service;
        BundleResultReceiver p = new BundleResultReceiver();
        s.executor.execute(new QueryTask(s, p,4));
        return p.awaitString(500L);
    }

    @Override
    public final void setUserId(String str) {
        MeasurementClient s = service;
        // Same path as resetAnalyticsData, but with action code 1.
        s.executor.execute(new StringActionTask(s,str,1));
    }

    @Override
    public final void setConditionalUserProperty(Bundle bundle) {
        MeasurementClient s = service;
        // Queued without waiting, so the caller gets no sign of success or failure.
        s.executor.execute(new SetConditionalPropertyTask(s,bundle));
    }

    @Override
    public final void logEventInternal(String str, String str2, Bundle bundle) {
        // Runs synchronously on the calling thread instead of going through the executor; the two
        // true flags and the null last argument are fixed values.
        service.logEvent(str, str2, bundle, true, true, null);
    }

    @Override
    public final String getCurrentScreenClass() {
        MeasurementClient s = service;
        BundleResultReceiver p = new BundleResultReceiver();
        s.executor.execute(new QueryTask(s, p,3));
        // Waits up to 500 ms, like getGmpAppId and getCurrentScreenName, which differ from it only
        // in the query code passed to QueryTask.
        return p.awaitString(500L);
    }

    @Override
    public final String getCurrentScreenName() {
        MeasurementClient s = service;
        BundleResultReceiver p = new BundleResultReceiver();
        s.executor.execute(new QueryTask(s, p,0));
        return p.awaitString(500L);
    }
}
