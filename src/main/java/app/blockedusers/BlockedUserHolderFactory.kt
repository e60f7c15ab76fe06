/*
 * Builds the presenter for one blocked-user row: it finds the row's image, name and unblock views
 * by id, wraps each in a binding, and takes the interactor and image loader from the fragment.
 */
package app.blockedusers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.profile3.SimpleUser
import app.textfield.TextViewBinding
import ui.binding.ClickSource
import app.image.ImageViewBinding
import love.magicmirror.R

class BlockedUserHolderFactory(private val fragment: BlockedUsersFragment) : Function2<View, SimpleUser, BlockedUserPresenter>
{
	/**
	 * p1 is the row view and p2 the user shown in it; each call returns a new presenter with new
	 * bindings over those views.
	 */
	override fun invoke(p1: View, p2: SimpleUser): BlockedUserPresenter
	{
		return BlockedUserPresenter(
			interactor = fragment.viewModel,
			user = p2,
			avatar = ImageViewBinding(p1.findViewById<ImageView>(R.id.image), fragment.framework.imageLoader, true),
			name = TextViewBinding(p1.findViewById<TextView>(R.id.name)),
			unblock = ClickSource(p1.findViewById<View>(R.id.ic_unblock))
		)
	}
}
