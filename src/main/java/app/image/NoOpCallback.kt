package app.image

import app.api.ApiError

/**
 * Discards an error. It is used where a failure needs no reaction.
 */
object NoOpCallback : (ApiError.Local) -> Unit {
    override fun invoke(p1: ApiError.Local) {}
}
