/*
 * Loads one chat's messages in pages keyed by a time in milliseconds; the key lambda gives the
 * current time plus 86,400,000 ms, one day ahead.
 */
package app.paging

import app.events2.Event.ChatMessageEvent
import app.language.LanguageOrder
import app.observable.SortedObservableList
import billing.session.BillingApi
import core.model.error.ApiError
import paging.cache.PagedSource

class LongKeyPagingSource(
    private val chatId: Int,
    private val restApi: BillingApi
) : PagedSource<String, ChatMessageEvent, Long, ApiError>(
    SortedObservableList({ id }, LanguageOrder.comparator),
    { System.currentTimeMillis() + 24 * 3600 * 1000 }
) {
    override fun fetchPage(key: Long) = restApi.chatApi().loadPage(chatId, key)

    // The next key is the last message's time, for example 5000 for a page ending at 5000; an
    // empty page gives key - 1.
    override fun mergePage(key: Long, content: List<ChatMessageEvent>): Long =
        content.lastOrNull()?.time ?: (key - 1)
}
