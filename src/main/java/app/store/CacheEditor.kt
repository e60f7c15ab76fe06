package app.store

/**
 * Keyed edits on list-backed values; updates take a transform function instead of a new value.
 */
interface CacheEditor<K, V> : ListEditor<K, V> {
    fun updateEntry(key: K, update: (V) -> V, onResult: ((V) -> Unit)? = null)
    fun updateAll(update: (V) -> V, onDone: () -> Unit)
    fun removeValue(value: V, onDone: (() -> Unit)? = null)
    fun removeEntry(key: K, onDone: (() -> Unit)? = null)
    fun updateAt(index: Int, update: (V) -> V, onResult: (V) -> Unit)
    /**
     * Puts value in under its own key: an entry with that key is replaced, otherwise the value is
     * added where the editor's order puts it.
     */
    fun dropRow(value: V, onDone: (() -> Unit)? = null)
    /**
     * Runs block with the current number of entries.
     */
    fun edit(block: (Int) -> Unit)
    fun whenLoaded(callback: () -> Unit)
}
