/*
 * Runs cancelRequests through observeResult, then continues with ResendCodeRetryAction, which
 * requests verification for the same email.
 */
package app.email

internal class SessionResendAction(private val viewModel: EmailVerificationViewModel, private val email: String) :
    (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        viewModel.observeResult(viewModel.interactor.preferences.batches.cancelRequests(), ResendCodeRetryAction(viewModel, email))
    }
}
