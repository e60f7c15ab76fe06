package app.di2

import app.di.Observable

/**
 * The one player the app holds for its whole life: every subscriber gets it at once.
 */
class PlayerSource<F : Any>(private val value: F) : Observable<F> {
    private val callbacks = ArrayList<(F) -> Unit>()

    override fun subscribe(callback: (F) -> Unit) {
        callbacks += callback
        callback(value)
    }

    override fun unsubscribe(callback: (F) -> Unit) {
        callbacks -= callback
    }

    override fun <T> observeMapped(mapper: (F) -> T, callback: (T) -> Unit): () -> Unit {
        val mapped: (F) -> Unit = { callback(mapper(it)) }
        subscribe(mapped)
        return { unsubscribe(mapped) }
    }
}
