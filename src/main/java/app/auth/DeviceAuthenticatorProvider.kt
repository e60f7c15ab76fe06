/*
 * Builds a new DeviceAuthenticator with its own logger on each get call, so every request runs its
 * own authentication.
 */
package app.auth

import app.call2.ApiCall
import app.logging.LoggerFactory
import app.store.StreamSupplier

class DeviceAuthenticatorProvider(private val loggerFactory: LoggerFactory) : StreamSupplier<String, Exception> {
    override fun get(): ApiCall<String, Exception> {
        return DeviceAuthenticator(loggerFactory.getLogger(DeviceAuthenticator::class.java))
    }
}
