/*
 * Pages the profile visits the user sent or received into an unsorted cached list keyed by each
 * visitor's user id.
 */
package app.messages

import app.call2.ApiCall
import app.events2.Direction
import app.events2.ProfileVisit
import app.observable.UnsortedObservableList
import billing.session.BillingApi
import core.model.error.ApiError
import paging.cache.CachedPagedSource

class SentReceivedPager(private val restApi: BillingApi, private val direction: Direction)
    : CachedPagedSource<Int, ProfileVisit, Int, ApiError>(UnsortedObservableList({ user.id }), { 1 }) {
    init {
        // Both is rejected up front, so construction fails with IllegalStateException before any
        // fetch is attempted.
        check(direction == Direction.Sent || direction == Direction.Received)
    }

    override fun fetchPage(page: Int): ApiCall<List<ProfileVisit>, ApiError> = when(direction)
    {
        Direction.Sent -> restApi.messages().sentVisits(page)
        Direction.Received -> restApi.messages().receivedVisits(page)
        // This branch is unreachable after the init check. It exists only because when must cover
        // every Direction.
        Direction.Both -> throw IllegalStateException()
    }

    override fun mergePage(page: Int, content: List<ProfileVisit>): Int = page + 1
}
