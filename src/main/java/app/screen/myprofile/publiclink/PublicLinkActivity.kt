/*
 * Shows the public link fragment in a plain frame and sends up presses to the shared back
 * navigation.
 */
package app.screen.myprofile.publiclink

import android.os.Bundle
import app.publiclink.PublicLinkFragment
import base.CallHost
import love.magicmirror.R

class PublicLinkActivity : CallHost(R.layout.activity_frame) {
	override fun onSupportNavigateUp(): Boolean {
		backNavigation.handle()
		return true
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		if (savedInstanceState == null) {
			showFragment(PublicLinkFragment())
		}
	}
}
