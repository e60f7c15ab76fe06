/*
 * Handles a failed register call. It reports the failure to analytics, passes
 * RegistrationErrorHandler to whenEqual with isLoading() and false, then recomputes which buttons
 * are enabled.
 */
package app.registration

import core.model.error.ApiError
import app.state2.whenEqual

class RegistrationFailureHandler(private val viewModel: RegistrationViewModel) : (ApiError) -> Unit {

    override fun invoke(message: ApiError) {
        viewModel.registrationFlow.events.requestFailed(message)
        viewModel.loading.isLoading().whenEqual(false, RegistrationErrorHandler(message, viewModel))
        viewModel.updateButtons()
    }
}
