/*
 * Takes no arguments and, when invoked, navigates the presenter's interactor router to
 * SubscriptionDestination.
 */
package app.profile

import app.navigation2.SubscriptionDestination

internal class RefreshFeaturesAction(
    private val owner: ProfilePresenter
) : () -> Unit {
    override operator fun invoke() = owner.run {
        interactor.router.navigate(SubscriptionDestination)
    }
}
