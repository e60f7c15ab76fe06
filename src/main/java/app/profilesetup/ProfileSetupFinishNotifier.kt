/*
 * Whatever state it receives, it reports the fragment as done, only if the fragment's activity is
 * a CallHost.
 */
package app.profilesetup

import app.account.ProfileInitState
import base.CallHost

class ProfileSetupFinishNotifier(private val fragment: ProfileSetupFinishFragment) : (ProfileInitState) -> Unit {

    override fun invoke(provider: ProfileInitState) {
        val activity = fragment.activity
        if (activity is CallHost) {
            activity.onFragmentDone(fragment)
        }
    }
}
