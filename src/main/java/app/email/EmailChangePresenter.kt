/*
 * Runs the change-email flow behind the fragment's views. Construction wires the submit button,
 * the typed input and the profile stream, handing each subscription's teardown to
 * addOnDestroyAction, and then refreshes the profile. A submit passes through a chain of callback
 * objects. First comes a session lookup, then a request carrying the email and session password,
 * then a cancelRequests call, and finally navigation to EmailCodeAccountDestination. Every call
 * after the session lookup goes through subscribeTo, which attaches loading, success and
 * ChangeErrorHandler callbacks before executing.
 */
package app.email

import app.binding.ValueHolder
import app.binding.ValueSink
import app.call2.ApiCall
import datamodels.Session
import app.host.Bridge
import app.navigation2.EmailCodeAccountDestination
import app.profile3.User
import app.ui.fragment.DestroyableActions
import app.bindable.IconView
import app.form.TextValue as InputValue
import app.visibility.LoadingControl as LoadingState
import core.model.error.ApiError

class EmailChangePresenter(
  val interactor: Bridge,
  val emailState: ValueHolder<String?>,
  val emailInput: InputValue<String>,
  val submitButton: IconView,
  val loadingIndicator: LoadingState,
  val errorDialog: ValueSink<ApiError, Boolean>): DestroyableActions() {
    init {
        interactor.tracker.debug("Email change init.")

        // The button stays disabled until EmailTypedHandler sees non-blank text.
        submitButton.setEnabled(false)
        addOnDestroyAction(submitButton.onClick(SubmitClickHandler(this)))
        addOnDestroyAction(emailInput.observe(EmailTypedHandler(this)))
        addOnDestroyAction(interactor.network.profile().observeValues(CurrentEmailObserver(this)))
        // The refresh callback is empty, because the result arrives through the observer
        // registered just above. That observer must be in place before this call.
        interactor.network.profile().refresh { }
    }

    /**
     * Disables the button again and navigates with the email, passing null as the destination's
     * second argument.
     */
    private fun submitEmail(email: String) {
        interactor.tracker.info("Email change requested for " + email)
        submitButton.setEnabled(false)
        interactor.downloads.navigate(EmailCodeAccountDestination(email, null))
    }

    private class SubmitClickHandler(private val presenter: EmailChangePresenter) : () -> Unit {
        override fun invoke() {
            // A null input ends the click without any request.
            val email = presenter.emailInput.value ?: return
            if (email == null) {
                presenter.submitEmail(email)
            } else {
                // Only a success callback is attached here. The Session it yields starts the
                // request chain in SubmitSessionEmailAction.
                presenter.interactor.diskLimits.cancelRequests().onSuccess(SubmitSessionEmailAction(presenter, email))
            }
        }
    }

    private class CurrentEmailObserver(private val presenter: EmailChangePresenter) : (User?) -> Unit {
        override fun invoke(user: User?) {
            // A null user or account, or no pending email, sets null, which clears the shown
            // current email.
            presenter.emailState.value = user?.account?.pendingEmail
        }
    }

    private class EmailTypedHandler(private val presenter: EmailChangePresenter) : (String?) -> Unit {
        override fun invoke(s: String?) {
            presenter.emailInput.setError(null)
            // Any typing clears the field error. Whitespace-only text such as "  " counts as blank
            // and disables submit.
            presenter.submitButton.setEnabled(!s.isNullOrBlank())
        }
    }

    /**
     * Given to onStart, it returns whatever function indicator.loading() gives back.
     */
    private class LoadingGetter(private val indicator: LoadingState) : () -> () -> Unit {
        override operator fun invoke(): () -> Unit {
            return indicator.loading()
        }
    }

    private class SubmitEmailAction(
      private val presenter: EmailChangePresenter,
      private val email: String
    ) : (Any?) -> Unit {
        override fun invoke(data: Any?) {
            presenter.submitEmail(email)
        }
    }

    private class EmailSubmitSessionAction(
        private val presenter: EmailChangePresenter,
        private val email: String
    ) : (Any?) -> Unit {
        override fun invoke(data: Any?) {
            // This is the second request in the chain. Its success hands off to SubmitEmailAction,
            // which navigates.
            subscribeTo(presenter, presenter.interactor.preferences.batches.cancelRequests(), SubmitEmailAction(
              presenter, email))
        }
    }

    private class SubmitSessionEmailAction(
      private val presenter: EmailChangePresenter,
      private val email: String
    ) : (Session) -> Unit {
        override fun invoke(session: Session) {
            // A null session password is sent as an empty string.
            subscribeTo(presenter, presenter.interactor.preferences.batches.requestWithBody(
              email, session.password ?: ""), EmailSubmitSessionAction(presenter, email))
        }
    }

    private class ChangeErrorHandler(private val presenter: EmailChangePresenter) :
      (ApiError) -> Unit {
        override fun invoke(error: ApiError) {
            presenter.interactor.tracker.error("Email change error: " + error.message)

            // Required still navigates, using the current input, or "" when the input is null.
            // Duplicate and Invalid show the message on the field, and anything else opens the
            // error dialog.
            when (error) {
                is ApiError.Validation.Required -> {
                    presenter.submitEmail(presenter.emailInput.value ?: "")
                }
                is ApiError.Validation.Duplicate, is ApiError.Validation.Invalid ->
                    presenter.emailInput.setError(error.displayMessage())
                else -> {
                    presenter.errorDialog.accept(error)
                }
            }
        }
    }

    companion object {
        /**
         * All three callbacks are attached before execute, so none of them can miss the call's
         * start, result or error.
         */
        private fun <T> subscribeTo(presenter: EmailChangePresenter, apiCall: ApiCall<T, ApiError>, onSuccess: (T) -> Unit) {
            apiCall.onStart(LoadingGetter(presenter.loadingIndicator))
            apiCall.onSuccess(onSuccess)
            apiCall.onError(ChangeErrorHandler(presenter))
            apiCall.execute()
        }
    }
}
