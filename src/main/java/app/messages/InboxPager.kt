/*
 * Pages inbox events from the server into a list keyed by event id and ordered by
 * DescendingKeyComparator.INSTANCE. Each fetch requests the given page and then moves on to the
 * next one.
 */
package app.messages

import app.call2.ApiCall
import app.events2.Event
import app.observable.SortedObservableList
import billing.session.BillingApi
import core.model.error.ApiError
import paging.cache.PagedSource

class InboxPager(private val restApi: BillingApi)
    : PagedSource<String, Event, Int, ApiError>(SortedObservableList({ id }, DescendingKeyComparator.INSTANCE), { 1 }) {
    override fun fetchPage(page: Int): ApiCall<List<Event>, ApiError> =
            restApi.messages().inbox(page)

    override fun mergePage(page: Int, content: List<Event>): Int = page + 1
}
