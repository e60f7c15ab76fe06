/*
 * Loads chat summaries page by page through loadPageByIndex, with a key lambda returning 1 and an
 * item list built from user.userId and ItemTimeComparator. mergePage ignores the content and
 * always returns key + 1.
 */
package app.paging

import app.events2.ChatSummary
import app.observable.SortedObservableList
import billing.session.BillingApi
import core.model.error.ApiError
import paging.cache.PagedSource

class IntPagingSource(
    private val restApi: BillingApi
) : PagedSource<Int, ChatSummary, Int, ApiError>(
    SortedObservableList({ user.userId }, ItemTimeComparator.INSTANCE),
    { 1 }
) {
    override fun fetchPage(key: Int) =
        restApi.chatApi().loadPageByIndex(key)

    override fun mergePage(key: Int, content: List<ChatSummary>): Int = key + 1
}
