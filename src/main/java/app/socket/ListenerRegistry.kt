/*
 * Holds the listeners for one named event and registers a SocketEventListener for that name on the
 * emitter when constructed.
 */
package app.socket

import app.logging.Logger
import scheduler.Schedulers.Scheduler

class ListenerRegistry(
    socket: io.socket.emitter.Emitter,
    val name: String,
    val receiveThread: Scheduler,
    val logger: Logger,
) {
    val listeners = ArrayList<(data: Array<out Any?>?) -> Unit>()

    init {
        socket.on(name, SocketEventListener(this))
    }
}
