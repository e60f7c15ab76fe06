package app.binding

/**
 * Something that shows a value, usually a view; writing value updates what it shows.
 *
 * A holder of a wider type serves where a narrower one is asked for: a text view that can show
 * null is also a place to put non-null text.
 */
interface ValueHolder<in T> {
    var value: @UnsafeVariance T
}
