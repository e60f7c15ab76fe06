/*
 * Cache editor with extra put and replace operations by index.
 */
package app.store

interface KeyedCacheWriter<K, V> : CacheEditor<K, V> {
    fun putAt(key: K, index: Int, onDone: () -> Unit)
    fun replaceAt(index: Int, value: V, onDone: () -> Unit)
}
