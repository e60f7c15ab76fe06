/*
 * Final profile-setup screen whose back and next buttons both attach a FinishClickListener,
 * differing only in the flag value passed.
 */
package app.profilesetup

import android.os.Bundle
import android.view.View
import app.account.ProfileInitState
import app.store.ValueHandle
import app.ui.base.BaseFragment
import love.magicmirror.R

class ProfileSetupFinishFragment : BaseFragment<Any>(R.layout.profile_setup_finish) {

    /**
     * The handle falls back to a fresh ProfileInitState as its default.
     */
    val stateHolder: ValueHandle<ProfileInitState> = framework.store.handleFor(ProfileInitState::class.java, ProfileInitState(), true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<View>(R.id.back).setOnClickListener(FinishClickListener(this, defaultFlags))
        // Next passes defaultFlags + 1, that is 1, while back passes 0.
        view.findViewById<View>(R.id.next).setOnClickListener(FinishClickListener(this, defaultFlags + 1))
    }

    companion object {
        const val defaultFlags = 0
    }
}
