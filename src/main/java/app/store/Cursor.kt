package app.store

import app.call2.ApiCall

interface Cursor <V, E> {
    fun getValueHolder(): ValueHolder<V>

    fun observeValues(callback: (V) -> Unit): () -> Unit
    fun observeErrors(callback: (V) -> Unit): () -> Unit

    /**
     * Both flags default to true. refresh takes the same flags and passes the resulting value to
     * onDone.
     */
    fun createStream(useCache: Boolean = true, refresh: Boolean = true): ApiCall<V, E>
    fun refresh(useCache: Boolean = true, refresh: Boolean = true, onDone: (V?) -> Unit)
}
