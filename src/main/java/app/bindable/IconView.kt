package app.bindable

import app.binding.UpdateWrapper
import app.visibility.Visibility

/**
 * A control that can be shown, hidden and disabled, and whose clicks go to the listeners added
 * through addListener (or any of the UpdateWrapper names for it).
 */
interface IconView : Visibility, UpdateWrapper {
    /**
     * Returns the function that removes the listener again.
     */
    fun addListener(update: () -> Unit): () -> Unit

    /**
     * Every UpdateWrapper name adds a click listener, so clicks and wrap share one list of
     * listeners.
     */
    override fun wrap(update: () -> Unit): () -> Unit = addListener(update)

    /**
     * Disables the control until the returned release runs.
     */
    fun disable(): () -> Unit = acquireAll()
}
