/*
 * Shows the location settings fragment under a titled action bar, with a notifications fragment.
 */
package app.screen.myprofile.location

import android.os.Bundle
import app.components.ui.ActionBarComponent
import app.notifications.NotificationsFragment
import base.CallHost
import love.magicmirror.R
import locationsettings.LocationSettingsFragment

class LocationSettingsActivity : CallHost(R.layout.activity_actionbar_fixed) {
	/**
	 * Up presses go through the shared back navigation rather than the default parent handling,
	 * and returning true marks them as handled.
	 */
	override fun onSupportNavigateUp(): Boolean {
		backNavigation.handle()
		return true
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		components.attach(ActionBarComponent(
			activity = this,
			titleResId = R.string.location_settings_title
		))
		// Fragments are added only on first creation, because restored instances already hold
		// them.
		if (savedInstanceState == null) {
			showFragment(LocationSettingsFragment())
			NotificationsFragment.attach(this, true)
		}
	}
}
