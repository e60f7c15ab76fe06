/*
 * Drives the screen that confirms an email with a code. It submits a code to the email API and, on
 * success, promotes the stored pending email to verified. Each outcome becomes one of several
 * dialogs, and their answers lead to navigation. At construction it wires the input, button and
 * dialog observers, checks the stored settings once, and keeps watching settings for a cleared
 * pending email. The success and general error dialogs share the done flag, so only the first of
 * them to fire is ever shown.
 */
package app.email

import core.model.error.ApiError
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import app.navigation2.MainFlagRoute
import app.navigation2.MainRoute
import app.binding.ValueSink
import app.store.Cursor
import app.bindable.IconView
import app.form.TextValue as InputField
import app.visibility.LoadingControl as LoadingState

class EmailConfirmationViewModel(
    private val email: String,
    private val code: String?,
    private val interactor: Bridge,
    private val codeInput: InputField<String>,
    private val submitButton: IconView,
    private val loadingState: LoadingState,
    private val successDialog: ValueSink<String, Boolean>,
    private val invalidCodeDialog: ValueSink<String, Boolean>,
    private val emailNotPendingDialog: ValueSink<String, Boolean>,
    private val resentDialog: ValueSink<String, Boolean>,
    private val errorDialog: ValueSink<String, Boolean>
) : DestroyableActions() {

    /**
     * Set by the first showSuccess or showErrorDialog call, after which neither shows a dialog
     * again. So success reported by both the confirm callback and the settings observer, or an
     * error arriving after success, yields a single dialog.
     */
    private var done: Boolean = false

    init {
        val interactor = interactor as BaseBridge
        interactor.tracker.debug("Email confirmation init with $email")
        addDestroyable(codeInput.observe(::codeEntered))
        addDestroyable(submitButton.onClick(::submitClicked))
        addDestroyable(successDialog.observe {
            interactor.downloads.navigate(MainFlagRoute)
        })
        // A true answer asks for a new code and reports it through resentDialog, with failures
        // going back through handleError; any other answer leaves for the main route.
        addDestroyable(invalidCodeDialog.observe {
            if (it) {
                interactor.preferences.emailApi.resendCode().onStart(loadingState::loading).onSuccess {
                    interactor.tracker.info("Code re-sent to $email")
                    resentDialog.accept(email)
                }.onError(::handleError).execute()
            } else {
                interactor.downloads.navigate(MainRoute)
            }
        })
        addDestroyable(emailNotPendingDialog.observe {
            interactor.downloads.navigate(MainRoute)
        })
        addDestroyable(errorDialog.observe {
            interactor.downloads.navigate(MainRoute)
        })
        // Startup check against stored settings: an already verified email goes straight to
        // success, one that is not the pending email gets the not-pending dialog, and otherwise
        // a code passed in is submitted with no name.
        Cursor.createStream(interactor.fileStore.settings).onStart(loadingState::loading).onSuccess {
            val account = it?.account
            val pendingEmail = account?.pendingEmail
            val verifiedEmail = account?.verifiedEmail
            when {
                email == verifiedEmail -> {
                    interactor.tracker.warn("Email already verified: $email")
                    showSuccess()
                }
                email != pendingEmail -> {
                    interactor.tracker.warn("Email not pending: $email")
                    emailNotPendingDialog.accept(email)
                }
                code != null -> submitCode(null, code)
            }
        }.onError { error ->
            if (error is ApiError.Unknown) {
                submitCode(null, code)
            } else {
                showErrorDialog(error)
            }
        }.execute(null)
        // Any later settings change whose account has no pending email counts as confirmed, for
        // example the write that submitCode makes after a successful confirm.
        addDestroyable(interactor.fileStore.settings.observe { session ->
            if (session != null && session.account != null) {
                if (session.account.pendingEmail == null) {
                    showSuccess()
                }
            }
        })
    }

    private fun codeEntered(text: String?) {
        // Blank or null text disables the button, so clicking cannot submit an empty code.
        submitButton.setEnabled(!text.isNullOrBlank())
    }

    private fun submitClicked() {
        codeInput.value?.let { submitCode(null, it) }
    }

    private fun handleError(error: ApiError) {
        interactor.tracker.error("Email verification error: ${error.message}")
        codeInput.visible = true
        // The error message string picks the dialog: only the two known strings get their own
        // dialogs, and anything else falls through to the single-shot error dialog.
        when (error.message) {
            "code-invalid" -> invalidCodeDialog.accept(email)
            "no-pending-email" -> emailNotPendingDialog.accept(email)
            else -> showErrorDialog(error)
        }
    }

    private fun showErrorDialog(error: ApiError) {
        loadingState.loading()
        if (!done) {
            errorDialog.accept(error.displayMessage())
            done = true
        }
    }

    private fun showSuccess() {
        loadingState.loading()
        if (!done) {
            successDialog.accept(email)
            done = true
        }
    }

    /**
     * Every caller shown here passes null for name.
     */
    private fun submitCode(name: String?, codeValue: String?) {
        interactor.network.settings.get { session ->
            when (session.userId) {
                null -> {
                    interactor.tracker.verbose("Email confirm requested. User id: <N/A>, email: $email")
                    interactor.preferences.emailApi.confirmWithEmail(email, name, codeValue)
                }
                else -> {
                    interactor.tracker.verbose(
                        "Email confirm requested. User id: ${session.userId}, email: $email")
                    interactor.preferences.emailApi.confirm(name, codeValue)
                }
            }.onStart(loadingState::loading).onSuccess {
                interactor.tracker.info("Email $email confirmed")
                val editor = interactor.fileStore.settings.editor()
                // With no editor the settings stay as they are and success is shown at once;
                // otherwise success waits for the update callback.
                if (editor == null) {
                    showSuccess()
                } else {
                    // Promote the pending email to the verified one in the stored settings
                    editor.updateValue({ settings ->
                        settings?.let {
                            it.copy(account = it.account?.let { account ->
                                account.copy(
                                    verifiedEmail = account.pendingEmail ?: account.verifiedEmail,
                                    pendingEmail = null
                                )
                            })
                        }
                    }) { showSuccess() }
                }
            }.onError(::handleError).execute()
        }
    }

}
