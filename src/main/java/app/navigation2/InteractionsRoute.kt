/*
 * Opens InteractionsActivity with "target" set to 4; InteractionsSecondaryRoute differs only by
 * passing 3.
 */
package app.navigation2

import android.content.Intent
import app.screen.myprofile.InteractionsActivity

object InteractionsRoute : Destination.ConfigurableDestination({
    Intent(it, InteractionsActivity::class.java).putExtra("target", 4)
})
