/*
 * Subclasses AlpnPlatform and hands the socket class to the parent constructor; construction may
 * throw NoSuchMethodException.
 */
package tls

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class AndroidAlpnPlatform @Throws(NoSuchMethodException::class) constructor(
    sslSocketClass: Class<in SSLSocket>,
    sslSocketFactoryClass: Class<in SSLSocketFactory>,
    parameterClass: Class<*>
) : AlpnPlatform(sslSocketClass) {
    companion object
}
