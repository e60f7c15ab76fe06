package app.store

@Suppress("unused")
interface PageCursor <V: Any, E : Any> : Cursor<V, E> {
    /**
     * Adds a writable handle for the same kind of value.
     */
    fun getValueHandle(): ValueHandle<V>
}
