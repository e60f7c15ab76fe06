/*
 * Opening profile-setup screen that exposes a store handle for ProfileInitState and wires its next
 * button to an ActionClickAdapter given this fragment.
 */
package app.profilesetup

import android.os.Bundle
import android.view.View
import app.account.ProfileInitState
import app.hint.ActionClickAdapter
import app.store.ValueHandle
import app.ui.base.BaseFragment
import love.magicmirror.R

class ProfileSetupInitFragment : BaseFragment<Any>(R.layout.profile_setup_init) {

    /**
     * The handle falls back to a fresh ProfileInitState as its default.
     */
    val stateHolder: ValueHandle<ProfileInitState> = framework.store.handleFor(ProfileInitState::class.java, ProfileInitState(), true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<View>(R.id.next).setOnClickListener(ActionClickAdapter(this))
    }

    companion object {
        const val defaultFlags = 0
    }
}
