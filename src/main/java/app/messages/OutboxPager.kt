/*
 * Fetches outbox album-access entries in a single request into a list keyed by id and ordered by
 * SequenceComparator.INSTANCE.
 */
package app.messages

import app.call2.ApiCall
import app.call2.ImmediateCall
import app.events2.AlbumAccess
import app.observable.SortedObservableList
import billing.session.BillingApi
import core.model.error.ApiError
import paging.cache.PagedSource

class OutboxPager(private val restApi: BillingApi)
    : PagedSource<String, AlbumAccess, Int, ApiError>(SortedObservableList({ id }, SequenceComparator.INSTANCE), { 1 }) {
    // Page 1 calls the outbox endpoint. Any other page completes at once with no items, so only
    // one server response ever fills the list.
    override fun fetchPage(page: Int): ApiCall<List<AlbumAccess>, ApiError> =
            if (page == 1) restApi.contacts().outbox() else
                ImmediateCall.SuccessCall(emptyList())

    override fun mergePage(page: Int, content: List<AlbumAccess>): Int = page + 1
}
