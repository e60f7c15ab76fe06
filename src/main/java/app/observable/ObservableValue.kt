/*
 * One observable value whose writes all go through publish. publish ignores an equal value, saves
 * to the persister when there is one, and then tells the subscribers. clear returns to the initial
 * value and empties the persister. observe gives the value once, while subscribe follows it.
 */
package app.observable

import app.store.Box
import app.store.Persist
import app.store.ValueHandle

/**
 * One value that observers follow. With a persister the value is loaded from it at start and saved
 * to it on every change; fallback is the start value when the persister holds nothing.
 */
open class ObservableValue<T>(
    private val initialValue: T,
    private val persist: Persist<T>? = null,
    fallback: Box<T>? = null,
) : ValueHandle<T> {

    /**
     * The persister's box comes first, then fallback, then initialValue. A box holding null also
     * ends at initialValue, through the final elvis.
     */
    @Suppress("UNCHECKED_CAST")
    var value: T = (persist?.load() ?: fallback)?.let { it.value as T } ?: initialValue
        private set

    /**
     * Replaced on each add and remove, so a running notification loop keeps its list.
     */
    private var observers = listOf<(T) -> Unit>()

    /**
     * The observer gets the current value once; subscribe follows the later changes.
     */
    override fun observe(updated: (T) -> Unit) {
        updated(value)
    }

    override fun subscribe(callback: (T) -> Unit): () -> Unit {
        observers = observers + callback
        // A subscriber hears the current value at once, then every unequal change.
        callback(value)
        return { observers = observers - callback }
    }

    /**
     * Adds the observer like subscribe and returns the function that removes it again.
     */
    override fun subscribeWithCurrent(callback: (T) -> Unit): () -> Unit = subscribe(callback)

    @Suppress("UNCHECKED_CAST")
    override fun setValue(value: T?, onResult: ((T?) -> Unit)?) {
        publish(value as T)
        // Runs even when publish ignored an equal value, and gets the value now held.
        onResult?.invoke(this.value)
    }

    override fun updateValue(update: (T?) -> T?, onResult: ((T?) -> Unit)?) {
        // The update function gets the value held now.
        setValue(update(value), onResult)
    }

    /**
     * Goes back to the initial value and drops what the persister holds.
     */
    override fun clear(onDone: (() -> Unit)?) {
        // The persister is emptied even when the value already is the initial one.
        persist?.save(null)
        // Observers are not told when nothing changes.
        if (value != initialValue) {
            value = initialValue
            observers.forEach { it(initialValue) }
        }
        onDone?.invoke()
    }

    /**
     * An equal value is neither saved nor told to the observers.
     */
    private fun publish(newValue: T) {
        if (newValue == value) return
        value = newValue
        // Saved before any observer runs.
        persist?.save(Box(newValue))
        observers.forEach { it(newValue) }
    }
}
