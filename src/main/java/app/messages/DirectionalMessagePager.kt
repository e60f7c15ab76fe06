/*
 * Pages likes from the server in the chosen direction into an unsorted cached list keyed by each
 * liker's user id.
 */
package app.messages

import app.call2.ApiCall
import app.events2.Direction
import app.events2.Like
import app.observable.UnsortedObservableList
import billing.session.BillingApi
import core.model.error.ApiError
import paging.cache.CachedPagedSource

class DirectionalMessagePager(private val restApi: BillingApi, private val direction: Direction)
    : CachedPagedSource<Int, Like, Int, ApiError>(UnsortedObservableList({ user.id }), { 1 }) {
    // The direction picks which of three message endpoints serves the page, and the page number is
    // passed on unchanged.
    override fun fetchPage(page: Int): ApiCall<List<Like>, ApiError> = when(direction)
    {
        Direction.Sent -> restApi.messages().sent(page)
        Direction.Received -> restApi.messages().received(page)
        Direction.Both -> restApi.messages().both(page)
    }

    // Each fetched page moves the cursor to the next page number, whatever the content.
    override fun mergePage(page: Int, content: List<Like>): Int = page + 1
}
