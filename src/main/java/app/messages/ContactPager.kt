/*
 * Fetches the user's album-access entries for one conversation in a single request and keeps them
 * sorted by id using ModeComparator.SEQUENCE_ORDER.
 */
package app.messages

import app.call2.ApiCall
import app.call2.ImmediateCall
import app.events2.AlbumAccess
import app.observable.SortedObservableList
import billing.session.BillingApi
import core.model.error.ApiError
import paging.cache.PagedSource

class ContactPager(private val restApi: BillingApi, private val userId: String)
    : PagedSource<String, AlbumAccess, Int, ApiError>(SortedObservableList({ id }, ModeComparator.SEQUENCE_ORDER), { 1 }) {
    // Only page 1 reaches the server. Every later page succeeds at once with an empty list, so one
    // response fills the whole set.
    override fun fetchPage(page: Int): ApiCall<List<AlbumAccess>, ApiError> =
            if (page == 1) restApi.contacts().conversation(userId) else
                ImmediateCall.SuccessCall(emptyList())

    override fun mergePage(page: Int, content: List<AlbumAccess>): Int = page + 1
}
