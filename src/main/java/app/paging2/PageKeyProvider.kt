/*
 * Cached paged source of locations keyed by id. Only page 1 calls the billing endpoint, and every
 * later page yields an empty immediate success.
 */
package app.paging2

import app.call2.ApiCall
import app.call2.ImmediateCall
import app.destination.model.Location
import core.model.error.ApiError
import app.observable.UnsortedObservableList
import billing.session.BillingApi
import paging.cache.CachedPagedSource

class PageKeyProvider(private val source: BillingApi) : CachedPagedSource<String, Location, Int, ApiError>(UnsortedObservableList(PageKeySelector), FirstPageKey) {

    override fun fetchPage(page: Int): ApiCall<List<Location>, ApiError> {
        return if (page == 1) {
            source.endpoint().request(null)
        } else {
            ImmediateCall.SuccessCall(emptyList())
        }
    }

    override fun mergePage(page: Int, content: List<Location>): Int {
        // The next key is the current one plus one, so after page 1 the source asks for page 2,
        // which returns empty.
        return page + 1
    }

    object FirstPageKey : () -> Int {

        override fun invoke(): Int {
            return 1
        }
    }

    object PageKeySelector : (Location) -> String {

        override fun invoke(location: Location): String {
            return location.id
        }
    }
}
