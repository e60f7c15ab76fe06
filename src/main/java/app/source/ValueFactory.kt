package app.source

import app.call2.ApiCall
import app.store.StreamSupplier

/**
 * Supplies a new call from create each time one is asked for.
 */
class ValueFactory<V, E>(
    private val create: () -> ApiCall<V, E>,
) : StreamSupplier<V, E> {

    /**
     * No call is kept or shared between gets.
     */
    override fun get(): ApiCall<V, E> = create()
}
