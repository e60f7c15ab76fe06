/*
 * Adapts an ErrorSink to a callback by passing each ApiError to its error method.
 */
package app.conversation

import app.ui.base.ErrorSink
import core.model.error.ApiError

class ErrorForwarder(val component: ErrorSink) : Function1<ApiError, Unit> {
    override fun invoke(p1: ApiError): Unit {
        component.error(p1)
    }
}
