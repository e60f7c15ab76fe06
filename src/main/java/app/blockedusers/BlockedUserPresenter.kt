/*
 * Fills one blocked-user row from a SimpleUser, and on each tap of the unblock icon runs the
 * unblock call for that user's id.
 */
package app.blockedusers

import app.binding.ValueHolder
import app.call2.ApiCall
import app.host.Bridge
import app.profile3.SimpleUser
import app.ui.fragment.DestroyableActions
import ui.binding.ClickSource
import app.image.ImageViewBinding
import app.bindable.IconView

class BlockedUserPresenter
(
	private val interactor: Bridge, private val user: SimpleUser, avatar: ValueHolder<String?>, name: ValueHolder<String?>, unblock: IconView) : DestroyableActions()
{
	init
	{
		(avatar as ImageViewBinding).value = user.avatar
		name.value = user.displayName?.value
		(unblock as ClickSource).addListener {
			ApiCall.executeDefault(interactor.settings.unblock(user.userId))
		}.let {
			addOnDestroyAction(it)
		}
	}
}
