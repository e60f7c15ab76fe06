package app.landing

import kotlin.random.Random

class ApiErrorHandler(
    private val presenter: LandingPresenter,
    private val retry: () -> Unit
) : (Any?) -> Unit {

    /**
     * After destroy no retry is queued and the delay stays as it is.
     */
    override fun invoke(error: Any?) {
        if (!presenter.destroyed) {
            val schedulers = presenter.session.framework.schedulers
            schedulers.mainScheduler().postDelayed(
                presenter.retryDelay,
                RetryApiCallAction(presenter, error, retry)
            )
            // Grow the delay by a random jitter of up to half of it
            presenter.retryDelay += Random.nextInt(presenter.retryDelay / 2)
        }
    }

}
