package app.bindable

import app.binding.MutableValue

/**
 * A bound value that the user can also change: listeners hear of each change made through the
 * view. Observers, unlike listeners, also hear the current value at once.
 */
interface ValueBinding<T> : MutableValue<T> {
    fun addListener(update: (T) -> Unit): () -> Unit

    fun setLabel(label: String)

    /**
     * bind hears only later changes; observe below also delivers the current value.
     */
    override fun bind(update: (T) -> Unit): () -> Unit = addListener(update)

    override fun observe(update: (T) -> Unit): () -> Unit {
        val remove = addListener(update)
        // The listener is added before the value is read, so no change is lost in between.
        update(value)
        return remove
    }
}
