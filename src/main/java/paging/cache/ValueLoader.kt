/*
 * Wraps a single value handle as a cursor that loads its value, building a new PagingCall on every
 * createStream with defaultValue as the sentinel. The one handle serves as holder, handle and read
 * source. An emitted defaultValue therefore triggers a fetch through the supplier, and the result
 * is written back to the same handle. Each call is registered with one tracker before it runs and
 * again when it finishes.
 */
package paging.cache

import app.call2.ApiCall
import app.store.PageCursor
import app.store.StreamSupplier
import app.store.ValueHandle
import app.store.ValueHolder
import app.tracking.CallTracker
import app.tracking.TrackBefore
import app.tracking.TrackFinally

/**
 * Loads one value through factory into handle. Before anything is loaded the value may be
 * defaultValue, which can be null even where V is not.
 */
@Suppress("UNCHECKED_CAST")
open class ValueLoader<V, E>(
    private val factory: StreamSupplier<V, E>?,
    handle: ValueHandle<out V?>,
    private val defaultValue: V?
) : PageCursor<V, E> {

    private val fetcher: ValueHolder<V>? = handle as ValueHandle<V>
    private val sink: ValueHandle<V>? = handle as ValueHandle<V>
    protected val channel: ValueHandle<V> = handle as ValueHandle<V>
    private val tracker: CallTracker = CallTracker()

    override fun getValueHolder(): ValueHolder<V> = channel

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
        // At least one source must be chosen; unlike EntryCache, calls are never shared, so two
        // refreshes run two loads.
        if (!useSupplier && !useHolder) {
            throw IllegalArgumentException()
        }
        val supplier = if (factory != null && useSupplier) factory else null
        val holder = if (fetcher != null && useHolder) fetcher else null
        val call = PagingCall(supplier, holder, sink, defaultValue as V)
        call.before(TrackBefore(tracker, call))
        call.onFinally(TrackFinally(tracker, call))
        return call
    }

    /**
     * On failure the callback gets defaultValue rather than an error.
     */
    override fun refresh(useSupplier: Boolean, useHolder: Boolean, callback: (V?) -> Unit) {
        createStream(useSupplier, useHolder)
            .onSuccess { callback(it) }
            .onError { callback(defaultValue) }
            .execute()
    }

    object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    object NoOpCancel : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Where the loaded value is kept.
     */
    val storage: ValueHandle<V>? get() = sink

    /**
     * Loads again through the supplier and hands a value that arrived to onComplete.
     */
    fun refresh(onComplete: (V) -> Unit) {
        // A failed load with a null defaultValue never reaches onComplete, since null values are
        // filtered out here.
        refresh(true, true) { value -> if (value != null) onComplete(value) }
    }
}
