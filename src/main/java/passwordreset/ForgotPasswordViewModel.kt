/*
 * Keeps submitting enabled only for a non-blank email, and sends the trimmed address when either
 * the button or the field's action fires. A successful request records analytics and stores a
 * PasswordResetState without a code. The app navigates only from that store's completion callback.
 * Failures reach displayError, which reports them only once the loader is no longer active.
 */
package passwordreset

import app.account.PasswordResetState
import app.ui.base.ErrorSink
import core.model.error.ApiError
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import love.magicmirror.R
import app.navigation2.PasswordResetDestinationFive as ResetCodeDestination
import app.state2.whenEqual
import app.bindable.IconView
import app.visibility.LoadingControl as LoadingIndicator
import app.form.TextValue

/**
 * Requests a password reset code for the email entered; once it is sent, the pending reset is
 * stored and the code screen opens.
 */
class ForgotPasswordViewModel(
    private val navigator: ErrorSink,
    private val interactor: Bridge,
    private val email: TextValue<String>,
    private val submitButton: IconView,
    private val emailInput: IconView,
    private val loader: LoadingIndicator
) : DestroyableActions() {

    /**
     * Analytics screen object: its open event is tracked once at construction, and its request
     * event on each result.
     */
    private val screen = interactor.downloads.analytics().ForgotPasswordScreen()

    init {
        screen.openEvent.track()

        // Each subscription's cancel is registered so that destroying the view model ends it.
        addOnDestroyAction(email.observe { updateButtons() })
        addOnDestroyAction(submitButton.setOnClick { submit() })
        addOnDestroyAction(emailInput.setOnClick { submit() })

        // An email typed on the login screen is carried over.
        interactor.onboarding.registrationData().observe { state ->
            if (email.value.isNullOrBlank()) {
                // Fills the field only while it is blank, so text the user already typed is kept.
                email.value = state.email.orEmpty()
            }
            updateButtons()
        }
    }

    private fun updateButtons() {
        // Any edit clears a shown error, so an error lasts only until the text changes.
        email.setError(null)
        val enabled = !email.value.isNullOrBlank()
        submitButton.setEnabled(enabled)
        emailInput.setEnabled(enabled)
    }

    private fun submit() {
        val value = email.value?.trim()?.takeIf { it.isNotEmpty() }
        if (value == null) {
            email.setError(interactor.downloads.getString(R.string.error_email_missing))
            return
        }
        interactor.preferences.account.requestCode(value)
            .onStart(loader::loading)
            .onSuccess {
                screen.requestEvent.success()
                interactor.tracker.d("Password reset code sent to $value")
                // The pending reset is stored first, so a restart of the app resumes on the code
                // screen.
                interactor.preferences.batches.observeCache().setValue(PasswordResetState(value, null)) {
                    interactor.downloads.navigate(
                        ResetCodeDestination(
                            email = value,
                            code = null
                        )
                    )
                }
            }
            .onError(::displayError)
            .execute()
    }

    private fun displayError(error: ApiError) {
        screen.requestEvent.error(error)
        // The block runs while loader.active equals false. Email-format errors go to the field;
        // every other error goes to the error sink.
        whenEqual(loader.active, false) {
            when (error) {
                is ApiError.Email,
                is ApiError.InvalidEmail -> email.setError(error.displayMessage)

                else -> navigator.onError(error)
            }
        }
    }
}
