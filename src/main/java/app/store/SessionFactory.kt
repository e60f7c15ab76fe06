package app.store

interface SessionFactory <K, V, E> {
    /**
     * Opens a cursor for one key, with separate value and error types.
     */
    fun openSession(key: K): PageCursor<V, E>
}
