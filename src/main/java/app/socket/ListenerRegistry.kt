package app.socket

import app.logging.Logger
import threading.Threads.Scheduler

class ListenerRegistry(
    socket: rg.j_2,
    val name: String,
    val receiveThread: Scheduler,
    val logger: Logger,
) {
    /**
     * Listeners are called in insertion order for every event named name.
     */
    val listeners = ArrayList<(data: Array<out Any?>?) -> Unit>()

    init {
        socket.c(name, SocketEventListener(this))
    }
}
