package app.push

import android.content.Context
import com.onesignal.c3_2
import com.onesignal.d2_2

/**
 * OneSignal's handler for received pushes once the registrar has its push id: the push data goes
 * to the registrar's listeners, and the push is completed without a notification of OneSignal's
 * own, since the app posts its own.
 */
class PushReceivedHandler(private val registrar: PushRegistrar) : c3_2.x_2 {

    override fun remoteNotificationReceived(context: Context?, event: d2_2?) {
        // A null event reaches no listener and is not completed.
        if (event == null) {
            return
        }
        val data = event.d.i
        registrar.logger.verbose("OneSignal notification data: $data")
        // Every listener gets the data before the push is completed.
        registrar.listeners.forEach { it(data) }
        event.a(null)
    }
}
