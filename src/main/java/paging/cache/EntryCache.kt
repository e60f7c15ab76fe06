/*
 * Hands out one cursor per key over a shared cache view. Each cursor is wired to that key's stream
 * supplier, value holder and value handle. All cursors from one EntryCache share the entries map,
 * so createStream on any cursor for a key reuses the call still running for that key instead of
 * starting a second one. Each call is a PagingCall whose sentinel is null, so a null from the
 * holder makes it fetch through the supplier and store the result in the handle.
 */
package paging.cache

import app.call2.ApiCall
import app.store.CacheView
import app.store.EntryLookup
import app.store.Keyed
import app.store.PageCursor
import app.store.SessionFactory
import app.store.StreamSupplier
import app.store.ValueHandle
import app.store.ValueHolder

open class EntryCache<K, V, E>(
    private val factory: Keyed<K, V, E>?,
    cache: CacheView<K, V>
) : SessionFactory<K, V, E>{

    private val keyLoader: EntryLookup<K, V>? = cache
    private val validator: CacheView<K, V>? = cache

    /**
     * The values already loaded, one per key.
     */
    val cache: CacheView<K, V>? = cache
    private val entries = HashMap<K, ApiCall<V, E>>()

    override fun openSession(key: K): PageCursor<V, E> {
        return Entry(
            key,
            factory?.lookup(key),
            keyLoader?.entryOf(key),
            validator?.entryFor(key),
            entries
        )
    }

    class Entry<K, V, E>(
        val key: K,
        private val resource: StreamSupplier<V, E>?,
        private val fetcher: ValueHolder<V>?,
        private val sink: ValueHandle<V>?,
        private val entries: MutableMap<K, ApiCall<V, E>>
    ) : PageCursor<V, E> {

        /**
         * The handle must be present: building a cursor for a key that the cache view gives no
         * handle for throws here.
         */
        private val channel: ValueHandle<V> = sink!!

        override fun getValueHolder() = channel

        override fun getValueHandle() = channel

        override fun observeValues(callback: (V) -> Unit): () -> Unit {
            return fetcher?.subscribe(callback) ?: NoOpAction
        }

        override fun listen(callback: (V) -> Unit): () -> Unit {
            val cancel = fetcher?.subscribe(callback) ?: NoOpCancel
            createStream(true, true).execute(null)
            return cancel
        }

        override fun createStream(useSupplier: Boolean, useHolder: Boolean): ApiCall<V, E> {
            // A running call for the same key is shared until it finishes.
            var existing = entries[key]
            // When a call is already running, the flags are ignored; for example, refresh(false,
            // true) during a call started by listen gets that same call, supplier and all.
            if(existing == null) {
                if(useSupplier || useHolder) {
                    val supplier = if (resource != null && useSupplier) resource else null
                    val holder = if (fetcher != null && useHolder) fetcher else null
                    @Suppress("UNCHECKED_CAST")
                    val call = PagingCall(supplier, holder, sink, null as V)
                    entries[key] = call
                    // Removing the entry once the call finishes lets the next createStream for
                    // this key start a fresh call.
                    call.onFinally {
                        entries.remove(key)
                    }
                    existing = call
                } else {
                    throw IllegalArgumentException()
                }
            }
            return existing
        }

        override fun refresh(useSupplier: Boolean, useHolder: Boolean, callback: (V?) -> Unit) {
            createStream(useSupplier, useHolder)
                .onSuccess { callback(it) }
                .onError { callback(null) }
                .execute()
        }

        object NoOpAction : () -> Unit {
            override fun invoke() {

            }
        }

        object NoOpCancel : () -> Unit {
            override fun invoke() {}
        }
    }
}
