package app.store

interface ValueHandle<V> : ValueHolder<V> {
    fun setValue(value: V?, onResult: ((V?) -> Unit)? = null)
    /**
     * The update receives the current value, possibly null, and may return null.
     */
    fun updateValue(update: (V?) -> V?, onResult: ((V?) -> Unit)? = null)
    fun clear(onDone: (() -> Unit)? = null)
    /**
     * Drops the value held, as clear does, with nobody waiting for the result.
     */
    fun reset() = clear(null)
}
