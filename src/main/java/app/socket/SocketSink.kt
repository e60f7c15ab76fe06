package app.socket

import realtime.RealtimeClient

/**
 * Takes socket addresses and points [client] at each one it accepts.
 */
class SocketSink<T>(private val client: RealtimeClient<T>) {

    fun accept(url: String) {
        // Each call connects again, even to the address given before.
        client.connect(url)
    }
}
