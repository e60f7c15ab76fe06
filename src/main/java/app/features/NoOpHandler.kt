/*
 * Accepts an API error and does nothing with it.
 */
package app.features

import core.model.error.ApiError

object NoOpHandler : (ApiError) -> Unit {
    operator override fun invoke(error: ApiError) {}
}
