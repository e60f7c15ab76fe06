/*
 * Delayed step that reveals the landing content, unless the presenter was destroyed in the
 * meantime.
 */
package app.landing

class ShowSplashAction(
    private val presenter: LandingPresenter
) : () -> Unit {

    override fun invoke() {
        if (!presenter.destroyed) {
            LandingPresenter.showSplash(presenter)
        }
    }

}
