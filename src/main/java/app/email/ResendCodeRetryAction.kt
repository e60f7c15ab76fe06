/*
 * Ignores its argument and requests verification for the stored email.
 */
package app.email

internal class ResendCodeRetryAction(private val viewModel: EmailVerificationViewModel, private val email: String) :
    (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        viewModel.requestVerification(email)
    }
}
