/*
 * Reports the blocks screen opening once on construction; then, for each clicked item, it tracks a
 * view event with the user's id and opens that user's profile.
 */
package app.blockedusers

import app.binding.Bindable
import app.host.BaseBridge
import app.host.Bridge
import app.navigation2.ProfileViewDestination
import app.profile3.SimpleUser
import app.ui.fragment.DestroyableActions

class UnblockUserPresenter
(
	m: Bridge,
	itemClick: Bindable<SimpleUser>
) : DestroyableActions()
{
	// m must be a BaseBridge, or construction throws ClassCastException.
	private val unblockState = (m as BaseBridge).dataStore.getAnalytics().BlocksScreen()
	init
	{
		unblockState.open.init()
		itemClick.observe {
			unblockState.view.track(it.userId)
			m.downloads.navigate(ProfileViewDestination(it.userId))
		}.let {
			addOnDestroyAction(it)
		}
	}
}
