/*
 * Loads and saves one boxed value, either of which may be null.
 */
package app.store

interface Persist <T> {
    fun load(): Box<T>?
    fun save(value: Box<T>?)
}
