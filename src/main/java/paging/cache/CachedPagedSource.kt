package paging.cache

import app.store.CacheEditor
import app.store.CacheHolder
import app.store.KeyedCacheWriter
import app.store.ListEditor

/**
 * Convenience base class combining [KeyedCacheWriter] with paging.
 */
abstract class CachedPagedSource<Key, Value, Page, Error>(
    private val cache: KeyedCacheWriter<Key, Value>,
    firstPage: () -> Page,
) : PagedSource<Key, Value, Page, Error>(cache, firstPage), CacheHolder<Key, Value> {

    /**
     * The same writer backs the cache handle, the editor and the list editor, so all three edit
     * one store.
     */
    override fun cache(): KeyedCacheWriter<Key, Value> = cache

    override fun getEditor(): CacheEditor<Key, Value> = cache

    override fun getListEditor(): ListEditor<Key, Value> = cache
}
