package app.features

import api.ApiError

object NoOpHandler : (ApiError) -> Unit {
    /**
     * Ignores the error on purpose; nothing is shown or logged.
     */
    operator override fun invoke(error: ApiError) {}
}
