/*
 * Routes on avatar state. If an upload is required, it launches the avatar upload destination and
 * stops. Otherwise the state holder provides a ProfileInitState, which OnboardingStateRouter
 * observes.
 */
package app.navigation2

import app.account.AvatarState
import app.account.ProfileInitState
import app.navigation.BootstrapActivity
import runtime.base.Lambda

internal class AvatarStateRouter(private val activity: BootstrapActivity) : Lambda<Unit>(1), (AvatarState) -> Unit {

    override fun invoke(avatarState: AvatarState) {
        if (avatarState.uploadRequired) {
            UploadAvatarDestination(true).launch(activity)
            return
        }

        activity.framework.stateHolder.provide(ProfileInitState::class.java, ProfileInitState(), true)
            .observe(OnboardingStateRouter(activity))
    }
}
