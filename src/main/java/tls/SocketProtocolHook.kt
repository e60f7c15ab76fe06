/*
 * Contract for socket protocol negotiation: check support, configure a socket with a hostname and
 * okhttp protocols, and read the selected protocol, which may be null.
 */
package tls

import okhttp3.Protocol
import java.io.IOException
import javax.net.ssl.SSLSocket

interface SocketProtocolHook {
    fun isSupported(sslSocket: SSLSocket): Boolean

    @Throws(NoSuchMethodException::class)
    fun selectProtocol(sslSocket: SSLSocket): String?

    fun isAvailable(): Boolean

    @Throws(IOException::class, NoSuchMethodException::class)
    fun configure(sslSocket: SSLSocket, hostname: String, protocols: List<Protocol>)
}
