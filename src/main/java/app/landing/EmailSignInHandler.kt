/*
 * Ignores the registration data it receives and runs the presenter's transition.
 */
package app.landing

import app.account.RegistrationData

class EmailSignInHandler(
    private val presenter: LandingPresenter
) : (RegistrationData) -> Unit {

    override fun invoke(registrationData: RegistrationData) {
        presenter.transition()
    }

}
