/*
 * Opens NotificationsActivity by explicit class, with no extras and default flags.
 */
package app.navigation2

import android.content.Intent
import app.screen.notifications.NotificationsActivity

object NotificationsDestination : Destination.ConfigurableDestination({ Intent(it, NotificationsActivity::class.java) })
