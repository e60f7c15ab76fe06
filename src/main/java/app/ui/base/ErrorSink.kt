package app.ui.base

import app.api.ApiError
import app.di.AppComponents

/**
 * Receives API errors raised in the UI.
 */
internal interface ErrorSink {
    val framework: AppComponents

    fun onError(error: ApiError)
}
