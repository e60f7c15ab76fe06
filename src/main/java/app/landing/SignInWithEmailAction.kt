/*
 * When the email sign-in button fires, asks the state store for RegistrationData, giving a new
 * default instance as an argument. Its update is given EmailDataCopier, which sets landingPassed,
 * and EmailSignInHandler, which runs the presenter's transition.
 */
package app.landing

import app.account.RegistrationData

class SignInWithEmailAction(
    private val presenter: LandingPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.interactor.tracker.verbose("Signing in with email.")
        val appComponents = presenter.session.framework
        appComponents.stateStore.provide(
            RegistrationData::class.java,
            RegistrationData(),
            true
        ).update(EmailDataCopier, EmailSignInHandler(presenter))
    }

}
