/*
 * After a successful change, disables submit and refreshes the success dialog.
 */
package app.password

class DisableSubmitAction(val presenter: PasswordChangePresenter) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        presenter.submitButton.setEnabled(false)
        presenter.successDialog.refresh()
    }
}
