/*
 * Opens the profile editor with a plain intent and no extras.
 */
package app.navigation2

import android.content.Intent
import app.screen.myprofile.edit.ProfileEditActivity

object ProfileEditRoute : Destination.ConfigurableDestination({
    Intent(it, ProfileEditActivity::class.java)
})
