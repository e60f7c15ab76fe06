package app.store

interface Keyed <K: Any, V: Any, E: Any> {
    /**
     * Returns a supplier whose get produces the call for this key.
     */
    fun lookup(key: K): StreamSupplier<V, E>
}
