/*
 * Opens InteractionsActivity with "target" set to 3, where InteractionsRoute passes 4.
 */
package app.navigation2

import android.content.Intent
import app.screen.myprofile.InteractionsActivity

object InteractionsSecondaryRoute : Destination.ConfigurableDestination({
    Intent(it, InteractionsActivity::class.java).putExtra("target", 3)
})
