/*
 * Runs one load that first reads the holder and turns to the supplier's call only when the holder
 * yields the sentinel. A fetched result is written to the handle before success is reported.
 */
package paging.cache

import app.call2.ApiCall
import app.call2.BaseCall
import app.store.StreamSupplier
import app.store.ValueHandle
import app.store.ValueHolder

internal class PagingCall<V, E>(
    supplier: StreamSupplier<V, E>?,
    private val source: ValueHolder<V>?,
    private val sink: ValueHandle<V>?,
    private val sentinel: V,
) : BaseCall<V, E>() {

    /**
     * The supplier is asked once, when the call is built, so each PagingCall owns at most one
     * delegate call.
     */
    private val delegate: ApiCall<V, E>? = supplier?.get()

    override fun performCall(success: (V) -> Unit, error: (E) -> Unit) {
        // Only the sentinel value triggers a fetch through the delegate; any other value is delivered as is.
        val handler: (V) -> Unit = { value: V ->
            if (value == sentinel) {
                val call = delegate
                if (call != null) {
                    call.onSuccess { result ->
                        val cache = sink
                        if (cache != null) {
                            cache.setValue(result) { success(result) }
                        } else {
                            success(result)
                        }
                    }.onError { failure ->
                        error(failure)
                    }.execute()
                } else success(value)
            } else success(value)
        }

        if (source != null) {
            // Every value the holder emits goes through the handler; without a holder the sentinel
            // is handled at once, which goes straight to the delegate.
            source.observe(handler)
        } else {
            handler(sentinel)
        }
    }

    override fun checkRetry(failure: E, attempt: Int, callback: (Boolean) -> Unit) {
        val target = delegate
        if (target is BaseCall<*, *>) {
            @Suppress("UNCHECKED_CAST")
            (target as BaseCall<V, E>).checkRetry(failure, attempt, callback)
        } else callback(false)
    }
}
