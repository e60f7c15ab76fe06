package app.notifications2

import app.di.Stores
import app.events2.Event
import app.interaction.MarkReadFunction
import app.store.Store

/**
 * The received notifications and what the user has seen of them.
 */
class NotificationStore(private val stores: Stores) {

    /**
     * The notifications, newest first, loaded page by page and edited by id.
     */
    fun notificationsReadWriteStore(): Store<String, Event> = stores.notificationEvents()

    /**
     * What opening the list and tapping its rows change.
     */
    inner class ReadState {
        /**
         * The count of notifications not yet seen, as the badges show it.
         */
        val unseenCount = UnseenCount()

        /**
         * The notifications tapped; each one added is marked read in the store.
         */
        val readIds = ReadIds()
    }

    inner class UnseenCount {
        /**
         * Counts every notification as seen; the other counts stay.
         */
        fun reset() = stores.newEvents().getValueHandle().update { it.copy(notification = 0) }
    }

    /**
     * This only marks ids read; nothing here unmarks one.
     */
    inner class ReadIds {
        /**
         * Each call fetches the store and its editor anew, and the entry is rewritten by
         * MarkReadFunction.
         */
        fun add(id: String) = notificationsReadWriteStore().getEditor().updateEntry(id, MarkReadFunction())
    }
}
