package app.store

/**
 * A value that can be observed and loaded again on demand.
 */
typealias Loadable<V, E> = Cursor<V, E>
