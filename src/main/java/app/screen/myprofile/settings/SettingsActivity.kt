/*
 * Opens either the settings screen or the developer mode screen, chosen by the integer "target"
 * extra, under a titled action bar.
 */
package app.screen.myprofile.settings

import android.os.Bundle
import app.components.ui.ActionBarComponent
import app.ui.devmode.DevModeFragment
import app.notifications.NotificationsFragment
import app.settings.SettingsFragment
import base.CallHost
import love.magicmirror.R

class SettingsActivity : CallHost(R.layout.activity_actionbar_frame) {
	override fun onSupportNavigateUp(): Boolean {
		backNavigation.handle()
		return true
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		components.attach(ActionBarComponent(
			activity = this,
			titleResId = R.string.settings_title
		))

		if (savedInstanceState == null) {
			// A missing extra reads as 0, and a null intent gives null; both fall into the else
			// branch.
			val target = intent?.getIntExtra("target", 0)

			// Only targets 1 and 2 are valid; any other value is logged, and the activity
			// finishes.
			when (target) {
				1 -> showFragment(SettingsFragment())
				2 -> showFragment(DevModeFragment())
				else -> {
					logger.error("Invalid target: $target")
					finish()
				}
			}
			NotificationsFragment.attach(this, true)
		}
	}
}
