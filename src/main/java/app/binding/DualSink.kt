package app.binding

/**
 * A value sink whose results also come paired with the value they answer.
 */
interface DualSink<I, R, O> : ValueSink<I, O>, PairBinder<R, O> {
    /**
     * Same as [bind]: the handler gets each request with its answer.
     */
    fun observeResult(handler: (R, O) -> Unit): () -> Unit = bind(handler)

    /**
     * Same as [bind].
     */
    fun observe(handler: (R, O) -> Unit): () -> Unit = bind(handler)
}
