package app.store

/**
 * A value that can only be observed.
 */
typealias ValueSource<V> = ValueHolder<V>
