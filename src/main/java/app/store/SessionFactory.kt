package app.store

interface SessionFactory <K, V, E> {
    /**
     * Opens a cursor for one key, with separate value and error types.
     */
    fun openSession(key: K): PageCursor<V, E>

    /**
     * Same as [openSession].
     */
    fun observe(key: K): PageCursor<V, E> = openSession(key)

    /**
     * The cached entry of one key, to read or write its value.
     */
    fun entry(key: K): Entry<V> = Entry(openSession(key).getValueHandle())

    class Entry<V>(private val handle: ValueHandle<V>) {
        /**
         * The writable value of the entry; there always is one, the null is for callers that check.
         */
        fun handle(): ValueHandle<V>? = handle
    }
}
