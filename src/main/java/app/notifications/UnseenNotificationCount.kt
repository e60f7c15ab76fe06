package app.notifications

import app.binding.Bindable
import app.di.AppComponents

/**
 * The count of notifications not yet seen, null when there are none.
 */
class UnseenNotificationCount(private val framework: AppComponents) : Bindable<Int?> {
    /**
     * Zero becomes null; any other count, negative ones too, passes unchanged.
     */
    override fun observe(update: (Int?) -> Unit): () -> Unit =
        framework.events.newEvents().listen { update(it.notification.takeIf { count -> count != 0 }) }
}
