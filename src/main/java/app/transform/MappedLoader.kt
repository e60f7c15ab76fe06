package app.transform

import app.call2.ApiCall
import app.call2.ConvertedCall
import app.store.Cursor
import app.store.ValueHolder

/**
 * A loader whose values are those of loader passed through map; loading and errors go to loader.
 */
class MappedLoader<S, T, E>(
    private val loader: Cursor<S, E>,
    private val map: (S) -> T,
) : Cursor<T, E> {

    override fun getValueHolder(): ValueHolder<T> = MappedValue(loader.getValueHolder(), map)

    override fun observeValues(callback: (T) -> Unit): () -> Unit =
        loader.observeValues { callback(map(it)) }

    override fun observeErrors(callback: (T) -> Unit): () -> Unit =
        loader.observeErrors { callback(map(it)) }

    override fun createStream(useCache: Boolean, refresh: Boolean): ApiCall<T, E> =
        ConvertedCall(loader.createStream(useCache, refresh), map)

    /**
     * onDone gets null when the loader gives no value.
     */
    override fun refresh(useCache: Boolean, refresh: Boolean, onDone: (T?) -> Unit) {
        loader.refresh(useCache, refresh) { value -> onDone(value?.let(map)) }
    }
}
