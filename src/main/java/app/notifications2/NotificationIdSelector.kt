package app.notifications2

import app.events2.Event

/**
 * Keys each notification row by its event id.
 */
object NotificationIdSelector : (Event) -> Any? {
    /**
     * Two rows with the same event id are taken as the same row.
     */
    override fun invoke(event: Event): Any? = event.id
}
