package app.store

/**
 * Keyed read access that returns a writable handle for each entry.
 */
interface CacheView<K, V> : EntryLookup<K, V> {
    fun entryFor(key: K): ValueHandle<V>
    fun whenLoaded(callback: () -> Unit)
    /**
     * Drops every entry, then runs onDone.
     */
    fun clear(onDone: (() -> Unit)? = null)
}
