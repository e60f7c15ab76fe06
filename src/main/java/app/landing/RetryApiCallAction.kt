/*
 * Runs a delayed retry of a failed fetch: it logs the error, then skips the retry if the presenter
 * has been destroyed.
 */
package app.landing

class RetryApiCallAction(
    private val presenter: LandingPresenter,
    private val error: Any?,
    private val retry: () -> Unit
) : () -> Unit {

    override fun invoke() {
        presenter.interactor.tracker.verbose("Retrying api call after error: $error.")
        if (!presenter.destroyed) {
            retry()
        }
    }

}
