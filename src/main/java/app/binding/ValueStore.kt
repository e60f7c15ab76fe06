package app.binding

/**
 * A stored value that can be read, written and observed.
 */
typealias ValueStore<T> = MutableValue<T>
