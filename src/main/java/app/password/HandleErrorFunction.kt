/*
 * Logs a failed password change and routes it. Invalid credentials mark the old-password field. A
 * rejected new password puts the error's own message on the new-password field. Any other error
 * opens the error dialog.
 */
package app.password

import core.model.error.ApiError
import love.magicmirror.R

class HandleErrorFunction(val presenter: PasswordChangePresenter) : Function1<ApiError, Unit> {

    override fun invoke(error: ApiError) {
        presenter.interactor.tracker.e("Password update error: $error")
        when (error) {
            is ApiError.InvalidCredentials -> {
                presenter.oldPasswordField.setError(presenter.interactor.navigator.getString(R.string.error_password_invalid))
            }
            is ApiError.NewPasswordRejected -> {
                presenter.newPasswordField.setError(error.message())
            }
            else -> {
                presenter.errorDialog.accept(error.message())
            }
        }
    }
}
