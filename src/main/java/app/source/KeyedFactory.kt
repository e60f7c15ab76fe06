package app.source

import app.call2.ApiCall
import app.store.Keyed
import app.store.StreamSupplier

/**
 * Supplies, for each key, the calls that create makes for that key.
 */
class KeyedFactory<K, V, E>(
    private val create: (K) -> ApiCall<V, E>,
) : Keyed<K, V, E> {

    /**
     * create is not called here; each get of the supplier makes a new call for key.
     */
    override fun lookup(key: K): StreamSupplier<V, E> = ValueFactory { create(key) }
}
