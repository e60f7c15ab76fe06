/*
 * Turns a ResourceError into a RuntimeException carrying only its class name.
 */
package app.interactor

import app.resource.ResourceError

object ErrorThrower: (ResourceError)-> Nothing {
    override fun invoke(fileError: ResourceError): Nothing = throw RuntimeException(fileError.javaClass.simpleName)
}
