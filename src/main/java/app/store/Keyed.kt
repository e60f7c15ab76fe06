/*
 * Looks up a supplier of API calls for each key.
 */
package app.store

interface Keyed <K, V, E> {
    fun lookup(key: K): StreamSupplier<V, E>
}
