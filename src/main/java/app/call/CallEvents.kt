package app.call

/**
 * Events of a running call, heard by the observers subscribed when they happen; subscribe returns
 * the function that removes the observer again.
 */
internal class CallEvents<T> {

    /**
     * Replaced on every change, so a listener that removes itself during emit does not disturb the
     * loop.
     */
    private var listeners = listOf<(T) -> Unit>()

    fun subscribe(listener: (T) -> Unit): () -> Unit {
        listeners += listener
        return { listeners -= listener }
    }

    fun emit(event: T) {
        listeners.forEach { it(event) }
    }
}
