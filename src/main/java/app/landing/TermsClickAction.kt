/*
 * Logs and records the terms click, then opens the terms-of-service URL from the loaded config
 * through openUrl. With no policies or URL, only the log and the event happen.
 */
package app.landing

import app.web.openUrl

class TermsClickAction(
    private val presenter: LandingPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.interactor.tracker.verbose("Opening Terms of Service url: ${presenter.config.policies?.termsOfServiceUrl}")
        presenter.landingScreen.termsEvent.send()
        presenter.config.policies?.termsOfServiceUrl?.let {
            openUrl(it, presenter.interactor.downloads)
        }
    }

}
