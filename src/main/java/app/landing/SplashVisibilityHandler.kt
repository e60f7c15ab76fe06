/*
 * Waits for the splash visibility to report true. It then cancels its own subscription through the
 * shared reference and posts ShowSplashAction on the main scheduler with a delay of 1000.
 */
package app.landing

import kotlin.jvm.internal.Ref

class SplashVisibilityHandler(
    private val presenter: LandingPresenter,
    private val subscription: Ref.ObjectRef<(() -> Unit)?>
) : (Boolean) -> Unit {

    override fun invoke(splashShown: Boolean) {
        if (splashShown) {
            presenter.interactor.tracker.debug("Splash visible.")
            subscription.element?.invoke()
            subscription.element = null
            presenter.session.framework.schedulers.mainScheduler().postDelayed(
                1000, ShowSplashAction(presenter)
            )
        }
    }

}
