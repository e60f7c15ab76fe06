/*
 * Prefills the code field from the argument and enables submitting only while the field is
 * non-blank. Submit stores the email with the trimmed code as the pending reset and navigates from
 * the store's callback, with no server call. Resend repeats the code request under the loader and
 * empties the field on success. Server errors reach displayError.
 */
package passwordreset

import app.account.PasswordResetState
import app.ui.base.ErrorSink
import core.model.error.ApiError
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import love.magicmirror.R
import app.navigation2.PasswordResetDestinationSix as PasswordResetDestination
import app.state2.whenEqual
import app.bindable.IconView
import app.visibility.LoadingControl as LoadingIndicator
import app.form.TextValue

/**
 * Takes the code mailed for the reset and moves on to choosing the new password; the code can be
 * requested again.
 */
class PasswordResetCodeViewModel(
    private val navigator: ErrorSink,
    private val interactor: Bridge,
    private val email: String,
    code: String?,
    private val codeInput: TextValue<String>,
    private val submitButton: IconView,
    private val confirmInput: IconView,
    private val resendButton: IconView,
    private val loader: LoadingIndicator
) : DestroyableActions() {

    init {
        codeInput.value = code.orEmpty()
        // Sets the buttons for the prefilled value at once; for example, a null code leaves submit
        // disabled.
        updateButtons()

        addOnDestroyAction(codeInput.observe { updateButtons() })
        addOnDestroyAction(submitButton.setOnClick { submit() })
        addOnDestroyAction(confirmInput.setOnClick { submit() })
        addOnDestroyAction(resendButton.setOnClick { resend() })
    }

    private fun updateButtons() {
        codeInput.setError(null)
        val enabled = !codeInput.value.isNullOrBlank()
        submitButton.setEnabled(enabled)
        confirmInput.setEnabled(enabled)
    }

    private fun submit() {
        // Trimmed, so " 1234 " is stored as "1234"; blank input shows the code error instead.
        val code = codeInput.value?.trim()?.takeIf { it.isNotEmpty() }
        if (code == null) {
            codeInput.setError(interactor.downloads.getString(R.string.error_code))
            return
        }
        // The code is kept with the pending reset, so a restart of the app comes back to it.
        interactor.preferences.batches.observeCache().setValue(PasswordResetState(email, code)) {
            // Runs only after the state holding the code has been stored.
            interactor.downloads.navigate(PasswordResetDestination(email, code))
        }
    }

    private fun resend() {
        interactor.preferences.account.requestCode(email)
            .onStart(loader::loading)
            .onSuccess {
                interactor.tracker.d("Password reset code sent again to $email")
                // Emptying the field also disables submit, through the codeInput observer.
                codeInput.value = ""
            }
            .onError(::displayError)
            .execute()
    }

    private fun displayError(error: ApiError) {
        // Runs while loader.active equals false. Code errors appear on the field; any other error
        // goes to the error sink.
        whenEqual(loader.active, false) {
            when (error) {
                is ApiError.Code -> codeInput.setError(error.displayMessage)
                else -> navigator.onError(error)
            }
        }
    }
}
