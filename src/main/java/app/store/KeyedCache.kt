package app.store

/**
 * A cache that opens a loading cursor for each key.
 */
typealias KeyedCache<K, V, E> = SessionFactory<K, V, E>
