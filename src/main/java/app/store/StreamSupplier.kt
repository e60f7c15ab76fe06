package app.store

import app.call2.ApiCall

interface StreamSupplier <V: Any, E: Any> {
    /**
     * Produces an ApiCall typed by its value and error types.
     */
    fun get(): ApiCall<V, E>
}
