/*
 * Opens the profile setup screen with a plain intent and no extras.
 */
package app.navigation2

import android.content.Intent
import app.screen.myprofile.init.ProfileInitActivity

object ProfileInitRoute : Destination.ConfigurableDestination({
    Intent(it, ProfileInitActivity::class.java)
})
