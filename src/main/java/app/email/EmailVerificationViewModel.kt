package app.email

import app.call2.ApiCall
import core.model.error.ApiError
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import app.navigation2.EmailCodeAccountDestination
import app.binding.ValueSink
import app.bindable.IconView
import app.form.TextValue as InputField
import app.visibility.LoadingControl as LoadingState

class EmailVerificationViewModel(
    internal val interactor: Bridge,
    private val emailField: InputField<String>,
    private val submitButton: IconView,
    private val loadingState: LoadingState,
    internal val errorDialog: ValueSink<ApiError, Boolean>,
    private val onDone: () -> Unit
) : DestroyableActions() {

    private var pendingEmail: String? = null

    init {
        val interactor = interactor as BaseBridge
        interactor.tracker.debug("Email verification init.")
        // Both controls start disabled until the pending email is known
        emailField.setEnabled(false)
        emailField.refresh()
        submitButton.setEnabled(false)
        submitButton.refresh()
        addDestroyable(submitButton.onClick(::submitClicked))
        // Submit stays enabled only while the field holds non-blank text.
        addDestroyable(emailField.observe { val text = it
            submitButton.setEnabled(!text.isNullOrBlank())
        })
        // Only a positive result from the error dialog closes the screen; a negative one leaves it
        // open.
        errorDialog.observe {
            if (it) {
                onDone()
            }
        }

        // Loading the pending email fills the field and then enables it; on failure the field
        // stays disabled and the error is logged and shown.
        interactor.preferences.emailApi.pendingEmail()
            .onStart(loadingState::loading)
            .onSuccess { n ->
                pendingEmail = n
                interactor.tracker.debug("Pending email: $n")
                emailField.value = pendingEmail.orEmpty()
                emailField.setEnabled(true)
            }.onError(PendingEmailErrorHandler(this)).execute(null)
    }

    internal fun observeResult(
        call: ApiCall<*, ApiError>,
        onSuccess: (Any?) -> Unit
    ) {
        call.onStart(loadingState::loading)
        call.onSuccess(onSuccess)
        call.onError {
            interactor.tracker.error("Email verification error: ${it.message}")
            errorDialog.accept(it)
        }
        call.execute()
    }

    internal fun requestVerification(email: String) {
        interactor.tracker.info("Email verification requested for $email")
        interactor.downloads.navigate(EmailCodeAccountDestination(email, null))
    }

    private fun submitClicked() {
        val email = emailField.value
        interactor.tracker.verbose("Email verification requested for $email")
        if (email != null) {
            // An unchanged pending email only needs a resent code before the code screen, while a
            // different email is first sent as the new one, with the session's password.
            if (email == pendingEmail) {
                observeResult(interactor.preferences.emailApi.resendCode()) {
                    requestVerification(email)
                }
            } else {
                interactor.network.settings.get(EmailChangeSessionAction(this, email))
            }
        }
    }

}
