/*
 * Handles looper messages for one of two targets, fixed by the constructor used: an m_2 (mode 0)
 * or an n_2 (mode 1). For m_2, what=1 runs p under lock m only if o returns true, and what=2 calls
 * the static m_2.m. For n_2, what=1 performs a StateAction under lock a, and what=2 rethrows the
 * exception carried in obj. Any other id is logged as a warning.
 */
package app.connection;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.internal.m_2;
import com.google.android.gms.common.api.internal.n_2;

import handler.LooperHandler;

public final class ManagerHandler extends LooperHandler {

    /**
     * 0 means target is an m_2 and 1 means an n_2; handleMessage casts target according to this
     * value.
     */
    public final int mode;
    public final Object target;


    public ManagerHandler(m_2 manager, Looper looper) {
        super(looper);
        mode = 0;
        target = manager;
    }

    public ManagerHandler(n_2 state, Looper looper) {
        super(looper);
        mode = 1;
        target = state;
    }


    @Override
    public void handleMessage(Message message) {
        switch (mode) {
            case 0: {
                int id = message.what;
                if (id == 1) {
                    m_2 manager = (m_2) target;
                    manager.m.lock();
                    try {
                        if (manager.o()) {
                            manager.p();
                        }
                    } finally {
                        manager.m.unlock();
                    }
                } else if (id != 2) {
                    StringBuilder sb = new StringBuilder(31);
                    sb.append("Unknown message id: ");
                    sb.append(id);
                    Log.w("GoogleApiClientImpl", sb.toString());
                } else {
                    m_2.m((m_2) target);
                }
                return;
            }
            case 1: {
                int id = message.what;
                if (id == 1) {
                    StateAction obj = (StateAction) message.obj;
                    n_2 state = (n_2) target;
                    state.a.lock();
                    try {
                        // Stale actions are dropped: if k has changed since the message was
                        // posted, perform is skipped.
                        if (state.k == obj.expectedState) {
                            obj.perform();
                        }
                    } finally {
                        state.a.unlock();
                    }
                } else if (id == 2) {
                    // Rethrowing here makes the exception escape handleMessage on this handler's
                    // looper thread.
                    throw (RuntimeException) message.obj;
                } else {
                    StringBuilder sb = new StringBuilder(31);
                    sb.append("Unknown message id: ");
                    sb.append(id);
                    Log.w("GACStateManager", sb.toString());
                }
                return;
            }
        }
    }
}
