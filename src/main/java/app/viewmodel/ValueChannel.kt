package app.viewmodel

/**
 * A value that view and view model pass each other: update sets it and tells the bound listeners
 * when it changed.
 */
class ValueChannel<T>(initial: T) {

    var value: T = initial
        private set

    private var listeners = listOf<(T) -> Unit>()

    fun update(value: T) {
        if (value != this.value) {
            this.value = value
            listeners.forEach { it(value) }
        }
    }

    /**
     * Returns the function that removes the listener again.
     */
    fun bind(listener: (T) -> Unit): () -> Unit {
        listeners += listener
        return { listeners -= listener }
    }
}
