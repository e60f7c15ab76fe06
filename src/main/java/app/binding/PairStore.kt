package app.binding

/**
 * Keyed changes, such as an id and its new state, that can be published and observed.
 */
typealias PairStore<K, V> = PairSink<K, V>
