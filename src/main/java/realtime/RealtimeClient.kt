package realtime

/**
 * A connection to the realtime server that delivers its messages of type [T] to subscribers.
 */
interface RealtimeClient<T> {

    /**
     * Connects to [url], staying connected (and reconnecting) until the client is stopped.
     */
    fun connect(url: String)

    /**
     * Calls [update] with every message received; returns the function that unsubscribes it.
     */
    fun subscribe(update: (T) -> Unit): () -> Unit
}
