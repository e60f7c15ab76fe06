/*
 * Logs and records the privacy-policy click, then opens the configured privacy URL through
 * openUrl. With no policies or URL, only the log and the event happen.
 */
package app.landing

import app.web.openUrl

class PrivacyClickAction(
    private val presenter: LandingPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.interactor.tracker.verbose("Opening Privacy Policy url: ${presenter.config.policies?.privacyPolicyUrl}")
        presenter.landingScreen.privacyEvent.send()
        presenter.config.policies?.privacyPolicyUrl?.let {
            openUrl(it, presenter.interactor.downloads)
        }
    }

}
