package app.contracts

/**
 * Shows short messages, such as a snackbar; each show returns the function that dismisses that
 * message again.
 */
interface Dismissible {
    fun show(message: String, actionText: String? = null, action: (() -> Unit)? = null): () -> Unit

    /**
     * Shows a plain message without an action.
     */
    fun log(message: String) {
        // The returned dismiss function is dropped, so this message cannot be dismissed from here.
        show(message, null, null)
    }
}
