package app.binding

import app.state2.StateHolder

/**
 * A value source that can also be written; writing notifies the observers. It is also a place to
 * put values, so it serves where a ValueHolder is asked for.
 */
interface MutableValue<T> : ValueSource<T>, ValueHolder<T> {
    /**
     * One property overrides both ValueSource's read-only value and ValueHolder's writable one.
     */
    override var value: T
}

/**
 * A new mutable value starting at initial.
 */
fun <T> MutableValue(initial: T): StateHolder<T> = StateHolder(initial)
