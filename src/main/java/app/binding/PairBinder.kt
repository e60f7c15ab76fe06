package app.binding

/**
 * A stream of value pairs; bind returns the function that removes the handler.
 */
interface PairBinder<T1, T2> {
    /**
     * Calling the returned function stops the handler from hearing further pairs.
     */
    fun bind(handler: (T1, T2) -> Unit): () -> Unit
}
