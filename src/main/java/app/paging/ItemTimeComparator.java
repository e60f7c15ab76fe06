/*
 * Orders ChatSummary items newest first by the time of their last message; an item with no last
 * message counts as time 0.
 */
package app.paging;

import app.events2.ChatSummary;

import java.util.Comparator;

public final class ItemTimeComparator implements Comparator {
    public static final ItemTimeComparator INSTANCE = new ItemTimeComparator();

    /**
     * Example: items at times 100 and 200 give 1, which places the 200 item first. Equal times, or
     * two items without messages, give 0. Arguments that are not ChatSummary throw
     * ClassCastException.
     */
    public final int compare(Object obj, Object obj2) {
        ChatSummary timeLineItem = (ChatSummary) obj;
        ChatSummary timeLineItem2 = (ChatSummary) obj2;
        long j = 0;
        long j2 = timeLineItem.lastMessage == null ? 0 : timeLineItem.lastMessage.getTime();
        if (timeLineItem2.lastMessage != null) {
            j = timeLineItem2.lastMessage.getTime();
        }
        if (j2 < j) {
            return 1;
        }
        if ((timeLineItem.lastMessage == null ? 0 : timeLineItem.lastMessage.getTime()) > (timeLineItem2.lastMessage != null ? timeLineItem2.lastMessage.getTime() : 0)) {
            return -1;
        }
        return 0;
    }
}
