/*
 * Given a session, sends the email and session password, or "" when that is null, through
 * observeResult, then continues with SessionResendAction.
 */
package app.email

import datamodels.Session

internal class EmailChangeSessionAction(private val viewModel: EmailVerificationViewModel, private val email: String) :
    (Session) -> Unit {
    override fun invoke(session: Session) {
        viewModel.observeResult(viewModel.interactor.preferences.batches.requestWithBody(email, session.password ?: ""), SessionResendAction(viewModel, email))
    }
}
