/*
 * Logs the error message at debug level and passes the ApiError to the view model's error dialog.
 */
package app.email

import core.model.error.ApiError

internal class PendingEmailErrorHandler(private val viewModel: EmailVerificationViewModel) :
    (ApiError) -> Unit {
    override fun invoke(error: ApiError) {
        viewModel.interactor.tracker.debug("Error getting pending email: " + error.message)
        viewModel.errorDialog.accept(error)
    }
}
