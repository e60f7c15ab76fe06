package app.socket

import io.socket.emitter.Emitter

/**
 * The socket's listener for one registry's event: hands each arrival to the registry's receive
 * thread, where its listeners are called.
 */
class SocketEventListener(private val registry: ListenerRegistry) : Emitter.Listener {
    override fun call(vararg args: Any?) {
        // The socket calls from its own thread; arrivals pass to the receive thread in the order
        // they came.
        registry.receiveThread.postNow(EmitEventTask(registry, args))
    }
}
