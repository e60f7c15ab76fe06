package app.transform

import app.store.ValueHolder

/**
 * Shows the values of source passed through map; each observer gets map applied to every value
 * the source gives it.
 */
class MappedValue<S, T>(
    private val source: ValueHolder<S>,
    private val map: (S) -> T,
) : ValueHolder<T> {

    override fun observe(callback: (T) -> Unit) {
        source.observe { callback(map(it)) }
    }

    override fun subscribe(callback: (T) -> Unit): () -> Unit =
        source.subscribe { callback(map(it)) }

    override fun unsubscribe(callback: (T) -> Unit): () -> Unit =
        source.unsubscribe { callback(map(it)) }
}
