/*
 * Opens SubscriptionActivity by explicit class, with no extras and the default launch flags.
 */
package app.navigation2

import android.content.Intent
import app.screen.myprofile.settings.subscription.SubscriptionActivity

object SubscriptionDestination : Destination.ConfigurableDestination({
    Intent(it, SubscriptionActivity::class.java)
})
