package app.store

import app.call2.ApiCall

interface Cursor <V, E> {
    fun getValueHolder(): ValueHolder<V>

    fun observeValues(callback: (V) -> Unit): () -> Unit
    /**
     * Subscribes, then loads the value.
     */
    fun listen(callback: (V) -> Unit): () -> Unit
    fun subscribe(callback: (V) -> Unit): () -> Unit = observeValues(callback)

    /**
     * Both flags default to true. refresh takes the same flags and passes the resulting value to
     * onDone.
     */
    fun createStream(useCache: Boolean = true, refresh: Boolean = true): ApiCall<V, E>
    fun refresh(refresh: Boolean = true, useCache: Boolean = true, onDone: (V?) -> Unit)
    /**
     * Loads the value, from the cache when it holds one, and passes it to [onLoaded]; a load that
     * ends without a value passes nothing.
     */
    fun load(onLoaded: (V) -> Unit) = refresh { value -> if (value != null) onLoaded(value) }

    companion object {
        /**
         * The cursor's call with both flags left at true.
         */
        fun <V, E> createStream(cursor: Cursor<V, E>): ApiCall<V, E> = cursor.createStream()
    }
}
