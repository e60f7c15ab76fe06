/*
 * Runs after an account is deleted: it logs the event, clears the session store, then navigates to
 * the login destination, in that order.
 */
package app.settings

import app.navigation2.LoginDestinationOne

class DeleteAccountAction(private val viewModel: AccountSettingsViewModel) : (Unit) -> Unit {
    override fun invoke(result: Unit) {
        viewModel.interactor.tracker.log("Account deleted.")
        viewModel.session.framework.store.clear()
        viewModel.interactor.downloads.navigate(LoginDestinationOne)
    }
}
