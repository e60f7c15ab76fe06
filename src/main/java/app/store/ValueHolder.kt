package app.store

interface ValueHolder<V> {
    fun observe(callback: (V) -> Unit)
    /**
     * Returns a function; keep it as the handle for this subscription.
     */
    fun subscribe(callback: (V) -> Unit) : () -> Unit
    fun unsubscribe(callback: (V) -> Unit) : () -> Unit
}
