package app.store

/**
 * Keyed edits on list-backed values; updates take a transform function instead of a new value.
 */
interface CacheEditor<K: Any, V: Any> : ListEditor<K, V> {
    fun updateEntry(key: K, update: (V) -> V, onResult: ((V) -> Unit)? = null)
    fun updateAll(update: (V) -> V, onDone: () -> Unit)
    fun removeValue(value: V, onDone: (() -> Unit)? = null)
    fun removeEntry(key: K, onDone: (() -> Unit)? = null)
    fun updateAt(index: Int, update: (V) -> V, onResult: (V) -> Unit)
}
