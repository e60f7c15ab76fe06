/*
 * A function object that forwards each ApiError to the error method of the PlainEvents receiver.
 */
package app.settings

import app.analytics.Analytics
import core.model.error.ApiError

class ReportApiErrorRef(private val receiver: Analytics.PlainEvents) : (ApiError) -> Unit {
    override fun invoke(error: ApiError) {
        with(receiver) { error(error) }
    }
}
