/*
 * Wrapper holding a possibly null value, as stored by persistence.
 */
package app.store

class Box<T> (
    val value: T?,
)
