package app.store

interface SessionFactory <K, V: Any, E: Any> {
    /**
     * Opens a cursor for one key, with separate value and error types.
     */
    fun openSession(key: K): PageCursor<V, E>
}
