package setup

import androidx.fragment.app.FragmentActivity
import app.notifications.NotificationsFragment

/**
 * Common set-up of a freshly started screen: the notifications entry of its toolbar, shown unless
 * the screen is the notifications list itself.
 */
object ActivitySetup {

    fun setUp(activity: FragmentActivity, showNotifications: Boolean) {
        // The notifications list itself passes false, so it shows no entry to itself.
        NotificationsFragment.show(activity, showNotifications)
    }
}
