/*
 * Routes a registration ApiError to the form. Network errors mark the email field, validation
 * errors mark both password fields, and server errors mark the display name, each after its
 * message is logged. Any other error type leaves the fields alone and goes to the navigator's
 * onError.
 */
package app.registration

import core.model.error.ApiError

class RegistrationErrorHandler(private val error: ApiError, private val viewModel: RegistrationViewModel) : () -> Unit {
    override fun invoke() {
        when (error) {
            is ApiError.Network -> {
                viewModel.interactor.logger.error("Registration error: ${error.message}")
                viewModel.email.showError(error.errorHandle())
            }

            is ApiError.Validation -> {
                viewModel.interactor.logger.error("Registration error: ${error.message}")
                viewModel.password.showError(error.errorHandle())
                viewModel.confirmPassword.showError(error.errorHandle())
            }

            is ApiError.Server -> {
                viewModel.interactor.logger.error("Registration error: ${error.message}")
                viewModel.displayName.showError(error.errorHandle())
            }

            else -> viewModel.navigator.onError(error)
        }
    }
}
