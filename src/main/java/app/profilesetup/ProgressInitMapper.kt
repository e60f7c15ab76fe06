/*
 * Ignores its input and returns an in-progress state positioned at the first profile property,
 * starting the step sequence.
 */
package app.profilesetup

import app.account.ProfileInitState
import app.account.ProfileInitState.ProfileProperty
import app.account.ProfileInitState.Stage.InProgress

object ProgressInitMapper : (ProfileInitState) -> ProfileInitState {

    override fun invoke(state: ProfileInitState): ProfileInitState {
        return ProfileInitState(InProgress, ProfileProperty.values().first())
    }
}
