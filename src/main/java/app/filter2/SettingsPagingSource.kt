/*
 * Pages through user search results, querying with the latest filter parameter map. Each new map
 * from settingsHolder is stored and the cached pages are invalidated. Paging starts at page 1 and
 * advances by one per merged page. Items are keyed by userId.
 */
package app.filter2

import core.model.error.ApiError
import app.call2.ApiCall
import app.observable.UnsortedObservableList
import app.profile3.User
import app.store.ValueHolder
import billing.session.BillingApi
import paging.cache.CachedPagedSource

class SettingsPagingSource(
    private val repository: BillingApi,
    settingsHolder: ValueHolder<Map<String, Any?>>,
) : CachedPagedSource<Int, User, Int, ApiError>(
    initialPageKeyProvider = InitialPageKeyProvider,
    data = UnsortedObservableList(ItemKeySelector),
) {
    /**
     * Remains null until the holder first emits; any earlier fetch searches with null.
     */
    private var settings: Map<String, Any?>? = null

    init {
        settingsHolder.subscribe(::settingsUpdated)
    }

    private fun settingsUpdated(value: Map<String, Any?>) {
        settings = value
        invalidate()
    }

    override fun fetchPage(pageKey: Int): ApiCall<List<User>, ApiError> {
        return repository.users().search(map = settings, page = pageKey)
    }

    override fun mergePage(pageKey: Int, content: List<User>): Int {
        // The next key does not depend on content, e.g. after page 3 comes page 4.
        return pageKey + 1
    }

    object ItemKeySelector : Function1<User, Any?> {
        override fun invoke(user: User): Any? {
            // The key identifies each user in the list.
            return user.userId
        }
    }

    object InitialPageKeyProvider : () -> Int {
        override fun invoke(): Int {
            return 1
        }
    }
}
