package app.binding

/**
 * A request (a dialog, a picker) that refresh starts again; its results go to the observers.
 */
interface Refreshable<O> : Bindable<O> {
    /**
     * Results arrive later through observe, not as a return value, so observe before refreshing.
     */
    fun refresh()

    /**
     * Starts the request again, as refresh does.
     */
    fun show() = refresh()

    /**
     * Same as [show].
     */
    fun request() = refresh()

    /**
     * Same as [observe]: the update hears each result, such as a dialog's answer.
     */
    fun onResult(update: (O) -> Unit): () -> Unit = observe(update)
}
