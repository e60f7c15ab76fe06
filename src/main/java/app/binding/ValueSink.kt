package app.binding

/**
 * Takes input values (for example opens a dialog for one) and reports results of type O.
 */
interface ValueSink<I, O> {
    /**
     * Results of an input arrive later through observe, not as a return value.
     */
    fun accept(o: I)

    fun show(o: I) = accept(o)

    fun observe(update: (O) -> Unit): () -> Unit

    fun subscribe(update: (O) -> Unit): () -> Unit = observe(update)

    /**
     * Same as [observe], for sinks whose result is the answer a dialog is dismissed with.
     */
    fun setOnDismiss(update: (O) -> Unit): () -> Unit = observe(update)
}
