package app.socket

import app.logging.Logger
import io.socket.client.IO
import io.socket.client.Socket
import scheduler.Schedulers.Scheduler

/**
 * One Socket.IO connection to baseUrl. Event listeners and the connect and disconnect callbacks
 * all run on thread; the socket itself reconnects after a dropped connection until disconnect.
 */
class SocketConnection(
    baseUrl: String,
    private val thread: Scheduler,
    private val logger: Logger,
) {
    /**
     * Created at once, but nothing is sent until connect.
     */
    private val socket: Socket = IO.socket(baseUrl)

    /**
     * One registry per event name, so the socket gets a single listener for each event however
     * many callers listen to it.
     */
    private val registries = HashMap<String, ListenerRegistry>()

    /**
     * Read when the event fires, so a list put in later replaces the earlier one for every later
     * connect.
     */
    var callOnConnect: List<() -> Unit> = emptyList()
    var callOnDisconnect: List<() -> Unit> = emptyList()

    val isConnected: Boolean
        get() = socket.connected()

    init {
        // Registered before any caller can listen, so these are the first listeners of their
        // events.
        on(Socket.EVENT_CONNECT) { callOnConnect.forEach { it() } }
        on(Socket.EVENT_DISCONNECT) { callOnDisconnect.forEach { it() } }
    }

    /**
     * Listens to event; the returned function removes the listener again.
     */
    fun on(event: String, listener: (data: Array<out Any?>?) -> Unit): () -> Unit {
        // on may be called from any thread; the map is guarded, the listener list is touched on
        // thread only.
        val registry = synchronized(registries) {
            registries.getOrPut(event) { ListenerRegistry(socket, event, thread, logger) }
        }
        thread.postNow { registry.listeners.add(listener) }
        // The remover may be called more than once; each call posts a removal.
        return { thread.postNow(RemoveListenerTask(registry, listener)) }
    }

    /**
     * A null arg sends the event without data.
     */
    fun emit(event: String, arg: Any?) {
        logger.verbose("Socket emit: $event")
        if (arg != null) socket.emit(event, arg) else socket.emit(event)
    }

    fun connect() {
        socket.connect()
    }

    /**
     * Drops every listener first, so closing on request calls none of them, not even
     * callOnDisconnect.
     */
    fun disconnect() {
        // Listeners go first: a disconnect with listeners still attached would call
        // callOnDisconnect.
        socket.off()
        socket.disconnect()
    }
}
