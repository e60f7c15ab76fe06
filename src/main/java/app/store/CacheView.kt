package app.store

/**
 * Keyed read access that returns a writable handle for each entry.
 */
interface CacheView<K: Any, V: Any> : EntryLookup<K, V> {
    fun entryFor(key: K): ValueHandle<V>
    fun whenLoaded(callback: () -> Unit)
}
