/*
 * Compares objects by mode: mode 0 (SEQUENCE_ORDER) sorts AlbumAccess by time, latest first, and
 * every other mode, TIME_ORDER included, sorts CallSession objects in ascending order.
 */
package app.messages;

import app.events2.AlbumAccess;
import call.model.CallSession;
import java.util.Comparator;

public final class ModeComparator implements Comparator {
    public static final ModeComparator SEQUENCE_ORDER = new ModeComparator(0);
    public static final ModeComparator TIME_ORDER = new ModeComparator(1);
    public final int mode;

    public ModeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // The mode decides which cast applies, so passing the other element type throws
        // ClassCastException.
        switch (mode) {
            case 0:
                AlbumAccess a1 = (AlbumAccess) o1;
                AlbumAccess a2 = (AlbumAccess) o2;
                return a1.time < a2.time ? 1 : (a1.time > a2.time ? -1 : 0);
            default:
                CallSession i1 = (CallSession) o1;
                CallSession i2 = (CallSession) o2;
                // answered time, else creation time, else 0
                Long v1 = i1.answeredAt;
                long l1 = v1 == null ? (i1.createdAt == null ? 0L : i1.createdAt) : v1;
                Long v2 = i2.answeredAt;
                // Example: answeredAt null with createdAt 5, against answeredAt 3, compares 5 to
                // 3, so the first session sorts after the second.
                long l2 = v2 == null ? (i2.createdAt == null ? 0L : i2.createdAt) : v2;
                return Long.compare(l1, l2); // OLDEST FIRST
        }
    }
}
