/*
 * A store that also hands out a keyed cache writer.
 */
package app.store

interface CacheHolder <K, V> : Store<K, V> {
    fun cache(): KeyedCacheWriter<K, V>
}
