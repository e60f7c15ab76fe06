package app.ui.base

import core.model.error.ApiError
import app.di.AppComponents

/**
 * Receives API errors raised in the UI.
 */
interface ErrorSink {
    val framework: AppComponents

    fun onError(error: ApiError)
}
