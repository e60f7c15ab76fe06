/*
 * Forwards the socket address from each config update to target as "url:port", removing one
 * trailing slash from the URL; an update missing either the URL or the port sends nothing.
 */
package app.messaging

import app.socket.SocketSink
import app.store.Cursor
import app.config.ClientConfig

/**
 * Passes the socket address from the client config to [target].
 */
class ConfigObserver(
    config: Cursor<ClientConfig, *>,
    private val target: SocketSink<*>
) {

    init {
        config.listen(this::configUpdate)
    }

    private fun configUpdate(config: ClientConfig) {
        val url = config.socket?.url
        val port = config.socket?.port
        if (url != null && port != null) {
            target.accept("${url.removeSuffix("/")}:$port")
        }
    }
}
