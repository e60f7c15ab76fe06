/*
 * Invoking it sends the presenter's interactor router to SubscriptionDestination, with no input
 * needed.
 */
package app.profile

import app.navigation2.SubscriptionDestination

internal class RefreshStateAction(
    private val owner: ProfilePresenter
) : () -> Unit {
    override operator fun invoke() = owner.run {
        interactor.router.navigate(SubscriptionDestination)
    }
}
