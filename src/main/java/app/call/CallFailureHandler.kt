/*
 * Ends the call as a technical error, then calls notifyEnded only once the error dialog emits.
 */
package app.call

import call.model.CallSession

internal class CallFailureHandler(private val presenter: CallPresenter) : () -> Unit {

    override fun invoke() {
        presenter.finishCall(reason = CallSession.EndReason.Technical, isError = true)
        presenter.addOnDestroyAction(presenter.errorDialog.subscribe { _ -> presenter.notifyEnded() })
        presenter.errorDialog.accept("")
    }
}
