/*
 * Shared error callback for ApiError.Local that ignores every error.
 */
package app.image

import core.model.error.ApiError

object NoOpCallback : (ApiError.Local) -> Unit {
    override fun invoke(p1: ApiError.Local) {}
}
