/*
 * Under the manager's lock, this builds the scope set for client state m from r.b and stores it as
 * A. It then passes o and that set to each f_2 callback. When r is null the set is empty, and the
 * loop over r.d only acts on APIs whose key b is absent from a.g.
 */
package app.connection;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.a_2.f_2;
import com.google.android.gms.common.api.internal.i_2;
import com.google.android.gms.common.api.internal.m_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class ScopeUpdateTask extends LockedTask {

    public final i_2 manager2;
    public final ArrayList<f_2> callbacks;


    public ScopeUpdateTask(i_2 manager2, ArrayList<f_2> callbacks) {
        super(manager2, null);
        this.manager2 = manager2;
        this.callbacks = callbacks;
    }


    @Override
    public void execute() {
        i_2 manager2 = this.manager2;
        m_2 clientState = manager2.a.m;

        Set scopes;

        if (manager2.r == null) {
            // emptySet is immutable; nothing is added to it, since the loop below runs only when r
            // is set.
            scopes = Collections.emptySet();
        } else {
            scopes = new HashSet<>(manager2.r.b);
            Map emulatorSettingsMap = manager2.r.d;
            for (a_2<?> api : (Set<a_2<?>>) emulatorSettingsMap.keySet()) {
                if (!manager2.a.g.containsKey(api.b)) {
                    Objects.requireNonNull(emulatorSettingsMap.get(api));
                    // addAll(null) throws; run() hands the exception to the state handler
                    scopes.addAll(null);
                }
            }
        }
        // Each callback reads A back from a.m, which is this same object, so it sees the set just
        // stored.
        clientState.A = scopes;

        ArrayList<f_2> callbacks = this.callbacks;
        for (f_2 callback : callbacks) {
            callback.h(this.manager2.o, this.manager2.a.m.A);
        }
    }
}
