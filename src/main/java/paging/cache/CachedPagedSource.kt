package paging.cache

import app.store.CacheEditor
import app.store.CacheHolder
import app.store.KeyedCacheWriter
import app.store.ListEditor

/**
 * Convenience base class combining [KeyedCacheWriter] with paging. The rows are keyed by the
 * writer's own key function, which gives a Key for every Value.
 */
@Suppress("UNCHECKED_CAST")
abstract class CachedPagedSource<Key, Value, Page, Error>(
    data: KeyedCacheWriter<*, Value>,
    initialPageKeyProvider: () -> Page,
) : PagedSource<Key, Value, Page, Error>(data as KeyedCacheWriter<Key, Value>, initialPageKeyProvider), CacheHolder<Key, Value> {

    private val cache = data as KeyedCacheWriter<Key, Value>

    /**
     * The same writer backs the cache handle, the editor and the list editor, so all three edit
     * one store.
     */
    override fun cache(): KeyedCacheWriter<Key, Value> = cache

    override fun getEditor(): CacheEditor<Key, Value> = cache

    override fun getListEditor(): ListEditor<Key, Value> = cache

    /**
     * Clears source, then runs onDone.
     */
    class ResetTask(
        private val source: PagedSource<*, *, *, *>,
        private val onDone: () -> Unit,
    ) : Runnable {
        override fun run() {
            source.clear(onDone)
        }
    }
}
