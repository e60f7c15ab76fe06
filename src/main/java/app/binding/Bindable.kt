package app.binding

/**
 * A stream of values; observe returns the function that removes the observer again.
 */
interface Bindable<T> {
    fun observe(update: (T) -> Unit): () -> Unit

    /**
     * Same as observe; whether the current value comes first depends on observe.
     */
    fun subscribe(update: (T) -> Unit): () -> Unit = observe(update)

    /**
     * Same as [observe].
     */
    fun bind(update: (T) -> Unit): () -> Unit = observe(update)
}
