/*
 * Sets up the push library when constructed, then polls for the device's push id. Construction
 * records itself as the shared instance, sets the library's log levels and calls fetchPushId(0).
 * fetchPushId builds a device state from the library, which gives no state if no context is
 * stored. When an id is found it is stored and logged, and a PushReceivedHandler is installed.
 * When no id is found, PushIdRetry is posted to the main looper one second later. observe adds a
 * listener and returns a function that removes it.
 */
package app.push

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.binding.Bindable
import app.logging.Logger
import org.json.JSONObject as SubscriptionEvent
import com.onesignal.c3_2
import com.onesignal.l0_2
import com.onesignal.q1_2

class PushRegistrar(
    context: Context,
    val logger: Logger,
    debug: Boolean = false,
) : Bindable<SubscriptionEvent> {

    var pushId: String? = null
    var listeners: List<(SubscriptionEvent) -> Unit> = emptyList()

    init {
        // Each new PushRegistrar overwrites this, so the last one constructed is the shared
        // instance.
        instance = this
        // Only c3_2.g follows the debug flag; c3_2.f is always set to NONE.
        val logLevel = if (debug) c3_2.s_2.DEBUG else c3_2.s_2.NONE
        c3_2.g = logLevel
        c3_2.f = c3_2.s_2.NONE
        c3_2.B(context)
        c3_2.R("YOUR_ONESIGNAL_APP_ID")
        // Passing 0 marks the first attempt, so a successful log line leaves out the elapsed time.
        fetchPushId(0)
    }

    override fun observe(update: (SubscriptionEvent) -> Unit): () -> Unit {
        listeners = listeners + update
        // The list is replaced instead of changed in place, and minus drops only the first equal
        // entry: a lambda added twice needs both of its removers to be called.
        return { listeners = listeners - update }
    }

    fun fetchPushId(seconds: Int) {
        val appContext = c3_2.b
        // Without a stored context, the error goes to c3_2.u and deviceState stays null, which
        // leads to the retry path below.
        val deviceState = if (appContext == null) {
            (c3_2.u as q1_2).b("OneSignal.initWithContext has not been called. Could not get OSDeviceState")
            null
        } else {
            l0_2(
                c3_2.n(appContext),
                c3_2.l(c3_2.b),
                c3_2.k(c3_2.b),
                c3_2.m(c3_2.b),
            )
        }
        val id = deviceState?.a
        if (id != null) {
            pushId = id
            if (seconds > 0) {
                logger.verbose("OneSignal push id: $id (took $seconds seconds)")
            } else {
                logger.verbose("OneSignal push id: $id")
            }
            c3_2.n = PushReceivedHandler(this)
            c3_2.I(true)
        } else {
            // The push id is not available yet; check again in a second.
            Handler(Looper.getMainLooper()).postDelayed(PushIdRetry(this, seconds), 1000L)
        }
    }

    companion object {
        var instance: PushRegistrar? = null
    }
}
