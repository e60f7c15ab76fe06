/*
 * Opens PublicLinkActivity by explicit class, with no extras and the default launch flags.
 */
package app.navigation2

import android.content.Intent
import app.screen.myprofile.publiclink.PublicLinkActivity

object PublicLinkDestination : Destination.ConfigurableDestination({
    Intent(it, PublicLinkActivity::class.java)
})
