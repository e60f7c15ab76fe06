/*
 * Error callback that does nothing with the ResourceError it receives.
 */
package app.album.ui

import app.resource.ResourceError

object IgnoreResult : (ResourceError) -> Unit {

    override fun invoke(error: ResourceError) {
    }

}
