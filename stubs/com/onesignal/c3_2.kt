// Stand-in for OneSignal 4 `OneSignal` (not served), under the shrunk name the app calls: a push id once initialised, and delivery of a push payload to the app's receiver.
package com.onesignal

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import org.json.JSONObject
import java.util.UUID

/**
 * The device is registered as soon as both the context and the app id are set; from then on the
 * subscription state holds its push id. Pushes reach the app only through [deliver], which hands
 * them to the receiver named in the manifest, as OneSignal does with its notification service
 * extension.
 */
object c3_2 {

    /** Log levels: DEBUG logs everything, NONE nothing. */
    enum class s_2 { NONE, DEBUG }

    /** Receives every push before it would be shown (OneSignal's remote notification receiver). */
    interface x_2 {
        fun remoteNotificationReceived(context: Context?, event: d2_2?)
    }

    /** The subscription state: the push id exists once the device is registered. */
    class SubscriptionState(val userId: String?)

    /** The notification permission state. */
    class PermissionState(val areNotificationsEnabled: Boolean)

    private const val EXTENSION_KEY = "com.onesignal.NotificationServiceExtension"

    /** Logcat level. */
    @JvmStatic
    var g: s_2 = s_2.NONE

    /** On-screen log level; the stand-in shows no log on screen. */
    @JvmStatic
    var f: s_2 = s_2.NONE

    /** The application context, once initialised. */
    @JvmStatic
    var b: Context? = null
        private set

    @JvmStatic
    val u: q1_2 = q1_2()

    /**
     * The handler of received pushes the app installs once it has its push id; until then the
     * receiver named in the manifest gets them.
     */
    @JvmStatic
    var n: x_2? = null

    private var appId: String? = null
    private var pushId: String? = null

    /** initWithContext */
    @JvmStatic
    @Synchronized
    fun B(context: Context) {
        b = context.applicationContext
        register()
    }

    /** setAppId */
    @JvmStatic
    @Synchronized
    fun R(id: String) {
        appId = id
        register()
    }

    /**
     * Set by the app once it has its push id; what it switches in OneSignal is not known, and the
     * stand-in has nothing it would change.
     */
    @JvmStatic
    fun I(value: Boolean) {
    }

    private fun register() {
        if (b != null && appId != null && pushId == null) {
            // A random local UUID stands in for the id OneSignal's server would assign after
            // registering the device.
            pushId = UUID.randomUUID().toString()
        }
    }

    /** Current subscription state. */
    @JvmStatic
    @Synchronized
    fun n(context: Context): SubscriptionState = SubscriptionState(pushId)

    /** Current permission state. */
    @JvmStatic
    fun l(context: Context?): PermissionState? =
        context?.let { PermissionState(NotificationManagerCompat.from(it).areNotificationsEnabled()) }

    /** Current email subscription id; the stand-in has no email subscriptions. */
    @JvmStatic
    fun k(context: Context?): String? = null

    /** Current SMS subscription id; the stand-in has no SMS subscriptions. */
    @JvmStatic
    fun m(context: Context?): String? = null

    /**
     * Delivers a push with the given body and data to the installed handler [n], or without one to
     * the receiver named in the manifest's `com.onesignal.NotificationServiceExtension` meta-data.
     * Returns whether the receiver completed the event without a notification, that is, took the
     * push over instead of having it shown.
     */
    @JvmStatic
    fun deliver(body: String?, data: JSONObject): Boolean {
        val context = b ?: error("OneSignal.initWithContext has not been called.")
        val receiver = n ?: manifestReceiver(context)
        val event = d2_2(d2_2.Notification(body, data))
        // The receiver runs on the caller's thread here; OneSignal calls it on a background
        // thread.
        receiver.remoteNotificationReceived(context, event)
        return event.completed && event.shown == null
    }

    private fun manifestReceiver(context: Context): x_2 {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val receiverName = info.metaData?.getString(EXTENSION_KEY)
            ?: error("No $EXTENSION_KEY meta-data in the manifest.")
        return Class.forName(receiverName).getDeclaredConstructor().newInstance() as x_2
    }
}
