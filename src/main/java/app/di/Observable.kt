package app.di

/**
 * A push source of F values. Callers register and remove the same callback instance.
 */
interface Observable<F : Any> {
    fun subscribe(callback: (F) -> Unit)
    fun unsubscribe(callback: (F) -> Unit)
    /**
     * The returned function cancels the mapped observation.
     */
    fun <T> observeMapped(
        mapper: (F) -> T,
        callback: (T) -> Unit
    ): () -> Unit
}
