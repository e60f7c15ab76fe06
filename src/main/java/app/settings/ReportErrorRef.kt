/*
 * A function object that forwards each ApiError to the wrapped ErrorSink's error method.
 */
package app.settings

import app.ui.base.ErrorSink
import core.model.error.ApiError

class ReportErrorRef(private val receiver: ErrorSink) : (ApiError) -> Unit {
    override fun invoke(error: ApiError) {
        with(receiver) { error(error) }
    }
}
