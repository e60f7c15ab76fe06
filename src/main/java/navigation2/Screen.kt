package navigation2

import app.navigation2.Destination
import app.navigation2.NotificationsDestination

/**
 * Screens opened from shared parts of the interface, such as the toolbar's notification bell.
 */
object Screen {
    /**
     * Shared entries reach this screen through this one constant.
     */
    val NOTIFICATIONS: Destination = NotificationsDestination
}
