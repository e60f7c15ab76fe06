/*
 * Runs the first profile setup flow by watching a shared ProfileInitState store. A new activity
 * starts the steps with a ProfileStepTransition; after each fragment is shown, the activity either
 * sends the user to the main route or starts the next transition.
 */
package app.screen.myprofile.init

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.account.ProfileInitState
import app.navigation2.MainRoute
import app.profilesetup.ProfileSetupFinishFragment
import app.profilesetup.ProfileStepTransition
import app.store.ValueHandle
import base.CallHost
import love.magicmirror.R

class ProfileInitActivity : CallHost(R.layout.activity_frame) {

	companion object {

		const val DEFAULT_MODE = 0

	}

	var state: ProfileInitState? = null

	/**
	 * Fetches the shared state store, creating it with an empty ProfileInitState if it does not
	 * exist yet.
	 */
	private val stateStore: ValueHandle<ProfileInitState> = appComponents.stores.getOrCreate(ProfileInitState::class.java, ProfileInitState(), true)

	override fun onFragmentShown(fragment: Fragment) {
		// The flow finishes only when the finish fragment is on screen and the stage is Finished;
		// any other pairing moves on to the next step.
		stateStore.observe { state ->
			if (fragment is ProfileSetupFinishFragment && state.stage == ProfileInitState.Stage.Finished) {
				logger.info("Profile initialization finished.")
				MainRoute.launch(this)
				finish()
			} else {
				stateStore.observe(ProfileStepTransition(this, true))
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		if (savedInstanceState == null) {
			// Runs only on first creation, so recreation does not restart the step sequence.
			stateStore.observe(ProfileStepTransition(this, false))
		}
	}
}
