package app.binding

/**
 * A request (a dialog, a picker) that refresh starts again; its results go to the observers.
 */
interface Refreshable<O> : Bindable<O> {
    fun refresh()

    /**
     * Starts the request again, as refresh does.
     */
    fun show() = refresh()
}
