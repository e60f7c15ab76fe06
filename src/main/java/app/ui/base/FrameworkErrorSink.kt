/*
 * An error sink that forwards each ApiError to an optional callback; when the callback is null,
 * errors are dropped.
 */
package app.ui.base

import core.model.error.ApiError
import app.di.AppComponents

internal class FrameworkErrorSink(override val framework: AppComponents,
                                 private val callback: ((ApiError) -> Unit)?) : ErrorSink {
    override fun onError(error: ApiError) {
        callback?.invoke(error)
    }
}
