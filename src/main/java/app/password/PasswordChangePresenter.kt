/*
 * Drives the change-password form. Submit stays enabled only while all three fields hold text. A
 * click re-validates the fields and, if they pass, sends the change to the accounts API with
 * loading, success and error handlers attached. An observer on the success dialog then navigates
 * to settings. Every listener registered in init is kept as an on-destroy action.
 */
package app.password

import app.binding.Refreshable
import app.binding.ValueSink
import app.host.Bridge
import app.navigation2.SettingsDestinationOne
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import app.form.TextValue as BindableField
import app.bindable.IconView
import app.visibility.LoadingControl as LoadingState
import love.magicmirror.R

class PasswordChangePresenter(
    val navigator: ErrorSink,
    val interactor: Bridge,
    val oldPasswordField: BindableField<String>,
    val newPasswordField: BindableField<String>,
    val confirmPasswordField: BindableField<String>,
    val submitButton: IconView,
    val loadingState: LoadingState,
    val successDialog: Refreshable<Boolean>,
    val errorDialog: ValueSink<String, Boolean>
) : DestroyableActions() {

    init {
        interactor.tracker.d("Password change init.")
        // Starts disabled; the field observers enable it once all three fields hold text.
        submitButton.setEnabled(false)
        addOnDestroyAction(submitButton.addListener(SubmitClickHandler(this)))
        addOnDestroyAction(oldPasswordField.observe { updateSubmitEnabled() })
        addOnDestroyAction(newPasswordField.observe { updateSubmitEnabled() })
        addOnDestroyAction(confirmPasswordField.observe { updateSubmitEnabled() })
        addOnDestroyAction(successDialog.observe { interactor.navigator.navigate(SettingsDestinationOne) })
    }

    // Clears field errors and enables submit only when every field is filled in.
    private fun updateSubmitEnabled() {
        // Any edit clears all three errors, including those set on click or by
        // HandleErrorFunction.
        oldPasswordField.setError(null)
        newPasswordField.setError(null)
        confirmPasswordField.setError(null)
        val oldText = oldPasswordField.value
        val newText = newPasswordField.value
        val confirmText = confirmPasswordField.value
        var enabled = true
        // Null and empty count the same. For example, old "a", new "abcdefgh" and confirm "" keep
        // submit disabled.
        if (oldText == null || oldText.isEmpty()) enabled = false
        if (newText == null || newText.isEmpty()) enabled = false
        if (confirmText == null || confirmText.isEmpty()) enabled = false
        if (enabled) submitButton.setEnabled(true) else submitButton.setEnabled(false)
    }

    class SubmitClickHandler(private val presenter: PasswordChangePresenter) : Function0<Unit> {
        override fun invoke() {
            val oldText = presenter.oldPasswordField.value
            val newText = presenter.newPasswordField.value
            val confirmText = presenter.confirmPasswordField.value
            var valid = true
            if (oldText == null || oldText.isEmpty()) {
                valid = false
                presenter.oldPasswordField.setError(presenter.interactor.navigator.getString(R.string.error_password_missing))
            } else {
                presenter.oldPasswordField.setError(null)
            }
            if (newText == null || newText.isEmpty()) {
                valid = false
                presenter.newPasswordField.setError(presenter.interactor.navigator.getString(R.string.error_newpassword_missing))
            } else if (newText.length < 8) {
                valid = false
                presenter.newPasswordField.setError(presenter.interactor.navigator.getString(R.string.error_password_short))
            } else {
                presenter.newPasswordField.setError(null)
            }
            if (confirmText == null || confirmText.isEmpty()) {
                valid = false
                presenter.confirmPasswordField.setError(presenter.interactor.navigator.getString(R.string.error_newpassword_missing))
            } else if (newText != confirmText) {
                valid = false
                presenter.newPasswordField.setError(presenter.interactor.navigator.getString(R.string.error_password_dontmatch))
                presenter.confirmPasswordField.setError(presenter.interactor.navigator.getString(R.string.error_password_dontmatch))
            } else {
                presenter.confirmPasswordField.setError(null)
            }
            if (valid) {
                // valid being true means both values are non-empty here, so these fallbacks only
                // satisfy the types.
                val oldPw = oldText ?: ""
                val newPw = newText ?: ""
                // start, success and error handlers are attached before execute(); an invalid form
                // sends no request.
                presenter.navigator.getFramework().api.accounts().changePassword(oldPw, newPw)
                    .onStart(LoadingProvider(presenter.loadingState))
                    .onSuccess(DisableSubmitAction(presenter))
                    .onError(HandleErrorFunction(presenter))
                    .execute()
            }
        }
    }
}
