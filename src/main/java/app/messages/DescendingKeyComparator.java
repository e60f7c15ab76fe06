/*
 * Sorts Event objects newest first by getTime(); INSTANCE can be shared because the comparator
 * keeps no state.
 */
package app.messages;

import app.events2.Event;
import java.util.Comparator;

public final class DescendingKeyComparator implements Comparator {
    public static final DescendingKeyComparator INSTANCE = new DescendingKeyComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        Event e1 = (Event) o1;
        Event e2 = (Event) o2;
        // Example: times 5 and 9 return 1, which puts the event at 9 ahead of the one at 5.
        return e1.getTime() < e2.getTime() ? 1 : (e1.getTime() > e2.getTime() ? -1 : 0);
    }
}
