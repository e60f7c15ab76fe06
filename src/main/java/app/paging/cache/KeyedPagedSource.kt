package app.paging.cache

import app.call2.ApiCall
import app.store.KeyedCacheWriter
import paging.cache.CachedPagedSource

/**
 * A paged source whose pages are named by a key: [fetchPage] loads the page of a key, and
 * [nextKey] names the page that follows it.
 */
abstract class KeyedPagedSource<Key, Value, PageKey, Error>(
    cache: KeyedCacheWriter<*, Value>,
    firstKey: () -> PageKey,
) : CachedPagedSource<Key, Value, PageKey, Error>(cache, firstKey) {

    /**
     * The call loads one page only; which page comes next is left to nextKey.
     */
    abstract override fun fetchPage(key: PageKey): ApiCall<List<Value>, Error>

    /**
     * The key of the page after key, whose page held content.
     */
    abstract fun nextKey(key: PageKey, content: List<Value>): PageKey

    /**
     * The key returned here is the one the following page is fetched with.
     */
    override fun mergePage(page: PageKey, items: List<Value>): PageKey = nextKey(page, items)
}
