/*
 * Handles OneSignal's remote-notification callback for a non-null event: it logs the notification,
 * passes its i value to every listener of the registrar instance, then calls a(null) on the event.
 */
package framework.realtime.onesignal

import android.content.Context
import com.onesignal.c3_2
import com.onesignal.d2_2
import app.push.PushRegistrar

// Forwards the payload of received push notifications to the registrar's listeners.
class NotificationReceiver : c3_2.x_2 {
    override fun remoteNotificationReceived(context: Context?, event: d2_2?) {
        if (event != null) {
            // With no registrar instance nothing is logged or forwarded, but a(null) still runs.
            PushRegistrar.instance?.apply {
                val notification = event.d
                val data = notification.i
                logger.debug("OneSignal notification body: ${notification.h}")
                logger.verbose("OneSignal notification data: $data")
                for (listener in listeners) {
                    listener(data)
                }
            }
            event.a(null)
        }
    }
}
