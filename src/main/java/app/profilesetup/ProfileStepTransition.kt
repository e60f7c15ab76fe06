/*
 * Moves the profile-setup activity to a new state, choosing slide animations from whether the step
 * counts as forward or backward, then scheduling the fragment swap.
 */
package app.profilesetup

import app.account.ProfileInitState
import app.account.ProfileInitState.Stage.Finished
import app.account.ProfileInitState.Stage.Init
import app.screen.myprofile.init.ProfileInitActivity
import love.magicmirror.R

class ProfileStepTransition(private val activity: ProfileInitActivity, private val animate: Boolean) : (ProfileInitState) -> Unit {

    override fun invoke(state: ProfileInitState) {
        val oldState = activity.state
        // Rules are checked in order: reaching Init is backward, leaving Finished is backward,
        // reaching Finished or leaving Init is forward, otherwise the property ordinal decides, so
        // ordinal 3 after 2 is forward.
        val isForward = if (animate && oldState != null) {
            when {
                state.stage == Init -> false
                oldState.stage == Finished -> false
                state.stage == Finished -> true
                oldState.stage == Init -> true
                else -> state.property.ordinal > oldState.property.ordinal
            }
        } else null
        val enter = when (isForward) {
            true -> R.anim.fragment_enter_from_right
            false -> R.anim.fragment_enter_from_left
            null -> 0
        }
        val exit = when (isForward) {
            true -> R.anim.fragment_exit_to_left
            false -> R.anim.fragment_exit_to_right
            null -> 0
        }
        activity.state = state
        activity.execute(StepFragmentSwitcher(activity, state, enter, exit))
    }
}
