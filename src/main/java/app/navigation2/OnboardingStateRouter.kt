/*
 * Sends the user to profile setup for every init stage other than Finished, and to the main screen
 * only once the stage is Finished.
 */
package app.navigation2

import app.account.ProfileInitState
import app.navigation.BootstrapActivity
import runtime.base.Lambda

internal class OnboardingStateRouter(private val activity: BootstrapActivity) : Lambda<Unit>(1), (ProfileInitState) ->
Unit {

    override fun invoke(state: ProfileInitState) {
        if (state.stage != ProfileInitState.Stage.Finished) {
            ProfileInitRoute.launch(activity)
            return
        }

        MainRoute.launch(activity)
    }
}
