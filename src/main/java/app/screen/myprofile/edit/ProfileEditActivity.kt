/*
 * Builds the profile edit screen: an action bar with the edit title, a photo manager and a profile
 * edit fragment added to the same container, and a notifications fragment. The activity also owns
 * one hint manager, created with the activity and returned by getManager.
 */
package app.screen.myprofile.edit

import android.os.Bundle
import app.album.ui.PhotoManagerFragment
import app.components.ui.ActionBarComponent
import app.hint.HintManager
import base.CallHost
import app.notifications.NotificationsFragment
import app.profile2.ProfileEditFragment
import love.magicmirror.R

class ProfileEditActivity : CallHost(R.layout.activity_profile_edit), HintManager.HintManagerOwner {

	private val _hintManager = HintManager(this, appComponents)

	override fun getManager() = _hintManager

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		components.attach(ActionBarComponent(
			activity = this,
			titleResId = R.string.profile_edit_title
		))

		// Fragments are added only on first creation; after recreation the fragment manager
		// restores them, so adding them again would duplicate them.
		if (savedInstanceState == null) {
			supportFragmentManager.beginTransaction()
				.add(R.id.fragment_container, PhotoManagerFragment())
				.add(R.id.fragment_container, ProfileEditFragment())
				.commit()

			NotificationsFragment.attach(this, true)
		}
	}
}
