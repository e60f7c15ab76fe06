/*
 * Sorts AlbumAccess objects by time, latest first, returning 1 when the first is earlier; INSTANCE
 * is shared because no state is kept.
 */
package app.messages;

import app.events2.AlbumAccess;
import java.util.Comparator;

public final class SequenceComparator implements Comparator {
    public static final SequenceComparator INSTANCE = new SequenceComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        AlbumAccess a1 = (AlbumAccess) o1;
        AlbumAccess a2 = (AlbumAccess) o2;
        return a1.time < a2.time ? 1 : (a1.time > a2.time ? -1 : 0);
    }
}
