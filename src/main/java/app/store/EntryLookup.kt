/*
 * Looks up the value holder for a key.
 */
package app.store

interface EntryLookup<K, V> {
    fun entryOf(key: K): ValueHolder<V>
}
