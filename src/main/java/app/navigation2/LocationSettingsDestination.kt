/*
 * Opens LocationSettingsActivity by explicit class, with no extras and default launch flags.
 */
package app.navigation2

import android.content.Intent
import app.screen.myprofile.location.LocationSettingsActivity

object LocationSettingsDestination : Destination.ConfigurableDestination({ Intent(it, LocationSettingsActivity::class.java) })
