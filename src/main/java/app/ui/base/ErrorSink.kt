package app.ui.base

import core.model.error.ApiError
import app.di.AppComponents
import app.di.Stores

/**
 * Receives API errors raised in the UI.
 */
interface ErrorSink {
    val framework: AppComponents

    /**
     * The app's stores, as [framework] holds them.
     */
    val session: Stores get() = framework.session

    fun onError(error: ApiError)

    /**
     * Same as [framework].
     */
    fun dependencies(): AppComponents = framework

    /**
     * Same as [onError].
     */
    fun error(error: ApiError) = onError(error)
}
