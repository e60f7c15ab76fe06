package app.store

interface ValueHandle<V> : ValueHolder<V> {
    fun setValue(value: V?, onResult: ((V?) -> Unit)? = null)
    /**
     * The update receives the current value, possibly null, and may return null.
     */
    fun updateValue(update: (V?) -> V?, onResult: ((V?) -> Unit)? = null)
    fun clear(onDone: (() -> Unit)? = null)
    /**
     * Like updateValue, for an update that needs a value: a held null is left as it is, and
     * onResult is told only of a value.
     */
    fun update(update: (V) -> V, onResult: ((V) -> Unit)?) =
        updateValue({ it?.let(update) }, onResult?.let { done -> { value: V? -> if (value != null) done(value) } })
    fun update(update: (V) -> V) = update(update, null)
    /**
     * Drops the value held, as clear does, with nobody waiting for the result.
     */
    fun reset() = clear(null)
}
