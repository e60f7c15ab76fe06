package app.store

/**
 * The writable handle of one cached value.
 */
typealias CacheValue<V> = ValueHandle<V>
