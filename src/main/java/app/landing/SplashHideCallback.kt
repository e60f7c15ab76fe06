/*
 * Acts only when the splash visibility reports false. It cancels its own subscription through the
 * shared reference. If the presenter is still alive, it then shows the update prompt and
 * subscribes the email sign-in action, passing that subscription to addOnDestroyAction.
 */
package app.landing

import kotlin.jvm.internal.Ref

class SplashHideCallback(
    private val presenter: LandingPresenter,
    private val subscription: Ref.ObjectRef<(() -> Unit)?>
) : (Boolean) -> Unit {

    override fun invoke(splashShown: Boolean) {
        if (!splashShown) {
            presenter.interactor.tracker.debug("Splash hidden.")
            subscription.element?.invoke()
            subscription.element = null
            if (!presenter.destroyed) {
                presenter.showUpdate()
                presenter.addOnDestroyAction(
                    presenter.iconView.subscribe(SignInWithEmailAction(presenter))
                )
            }
        }
    }

}
