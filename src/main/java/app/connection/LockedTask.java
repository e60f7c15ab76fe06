/*
 * Base for tasks whose execute body always runs while the manager's lock b is held.
 */
package app.connection;

import com.google.android.gms.common.api.internal.i_2;

import support.ConstructorMarker;

public abstract class LockedTask implements Runnable {

    public final i_2 mManager;


    public LockedTask(i_2 manager, ConstructorMarker unused) {
        mManager = manager;
    }

    public abstract void execute();

    @Override
    public void run() {
        mManager.b.lock();
        try {
            // Thread.interrupted also clears the flag; an interrupted task skips execute but still
            // unlocks in finally.
            if (Thread.interrupted()) {
                return;
            }
            execute();
        }
        catch (RuntimeException e) {
            // RuntimeExceptions are not thrown here. They are posted to handler a.e as what=2 with
            // the exception as obj.
            mManager.a.e.sendMessage(mManager.a.e.obtainMessage(2, e));
        }
        finally {
            mManager.b.unlock();
        }
    }
}
