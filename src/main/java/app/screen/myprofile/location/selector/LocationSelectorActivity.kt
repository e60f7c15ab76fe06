/*
 * Hosts a location picker, seeding it with coordinates passed in the intent when both are present.
 */
package app.screen.myprofile.location.selector

import android.content.Intent
import android.os.Bundle
import app.components.ui.ActionBarComponent
import base.CallHost
import location.LocationSource
import location.picker.LocationSelectorFragment
import love.magicmirror.R

class LocationSelectorActivity : CallHost(R.layout.activity_actionbar_fixed) {

	companion object {

		/**
		 * NaN defaults mark a missing extra, so a location is returned only when both values
		 * exist; for example, latitude 52.5 with no longitude gives NaN for longitude and so null.
		 */
		fun readLocationExtra(intent: Intent): LocationSource.LocationInfo? {
			val latitude = intent.getDoubleExtra("latitude", Double.NaN)
			val longitude = intent.getDoubleExtra("longitude", Double.NaN)
			if (latitude.isNaN() || longitude.isNaN()) {
				return null
			}
			return LocationSource.LocationInfo(latitude, longitude)
		}

	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		components.attach(ActionBarComponent(this, titleResId = R.string.location_selector_title))

		if (savedInstanceState == null) {
			showFragment(LocationSelectorFragment().apply {
				// A null intent, or one without both coordinates, leaves the picker with null
				// args.
				args = intent?.let(Companion::readLocationExtra)
			})
		}
	}
}
