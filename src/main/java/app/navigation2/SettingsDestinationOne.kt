/*
 * Opens SettingsActivity with the "target" extra set to 1; the flags stay at their defaults.
 */
package app.navigation2

import android.content.Intent
import app.screen.myprofile.settings.SettingsActivity

object SettingsDestinationOne : Destination.ConfigurableDestination({
    Intent(it, SettingsActivity::class.java).apply {
        putExtra("target", 1)
    }
})
