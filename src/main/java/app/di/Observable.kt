package app.di

/**
 * A push source of F values. Callers register and remove the same callback instance.
 */
interface Observable<F : Any> {
    fun subscribe(callback: (F) -> Unit)
    fun unsubscribe(callback: (F) -> Unit)
    /**
     * Hands [callback] the value of the moment, once: a source that gives each subscriber its
     * value at once calls it before this returns.
     */
    fun observe(callback: (F) -> Unit) {
        subscribe(callback)
        unsubscribe(callback)
    }
    /**
     * Same as [observe].
     */
    fun update(callback: (F) -> Unit) = observe(callback)
    /**
     * The returned function cancels the mapped observation.
     */
    fun <T> observeMapped(
        mapper: (F) -> T,
        callback: (T) -> Unit
    ): () -> Unit
}
