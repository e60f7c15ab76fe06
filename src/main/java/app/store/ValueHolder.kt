package app.store

interface ValueHolder<V> {
    fun observe(callback: (V) -> Unit)
    /**
     * Returns a function; keep it as the handle for this subscription.
     */
    fun subscribe(callback: (V) -> Unit) : () -> Unit
    /**
     * Subscribes and hands the callback the current value at once, whatever it is.
     */
    fun subscribeWithCurrent(callback: (V) -> Unit) : () -> Unit

    /**
     * Same as [observe].
     */
    fun fetch(callback: (V) -> Unit) = observe(callback)

    /**
     * Same as [observe].
     */
    fun get(callback: (V) -> Unit) = observe(callback)

    /**
     * Same as [observe].
     */
    fun withCurrent(callback: (V) -> Unit) = observe(callback)

    /**
     * Same as [observe].
     */
    fun refresh(callback: (V) -> Unit) = observe(callback)
}
