/*
 * Models navigation targets as factories that turn a Context into an array of intents.
 * LaunchableDestination either starts the last intent of that array through ActivityLauncher or
 * wraps the whole array in one PendingIntent. ConfigurableDestination adapts a single-intent
 * factory and can add FLAG_ACTIVITY_CLEAR_TOP. IntentArrayDestination passes a full back stack
 * through unchanged. The logger, the launcher and the request-code counter are companion state
 * shared by every destination instance.
 */
package app.navigation2

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import java.util.concurrent.atomic.AtomicInteger
import app.components.call.CallActivity
import core.framework
import launcher.ActivityLauncher
import app.logging.Logger
import app.logging.LoggerFactory

interface Destination {
    open class IntentArrayDestination(factory: (Context) -> Array<Intent>) : LaunchableDestination(factory)
    /**
     * clearTop is applied inside the wrapped factory, so the flag is added each time the factory
     * runs. clearTask and finishCaller are forwarded positionally, and their order is the reverse
     * of these parameters, so keep named arguments when calling either constructor.
     */
    open class ConfigurableDestination(
        factory: (Context) -> Intent,
        finishCaller: Boolean = false,
        clearTask: Boolean = false,
        clearTop: Boolean = false
    ) : LaunchableDestination({ arrayOf(factory(it).apply { if (clearTop) addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }) }, clearTask, finishCaller)
    open class LaunchableDestination(
        private val intentFactory: (Context) -> Array<Intent>,
        private val clearTask: Boolean = false,
        private val finishCaller: Boolean = false
    ) : Destination {
        companion object {
            private val logger: Logger = LoggerFactory.getLogger(framework.logging, Destination::class.java)
            private val launcher: ActivityLauncher = ActivityLauncher(logger)
            /**
             * The counter is seeded from the clock in milliseconds truncated to Int, so the first
             * code may be negative; incrementAndGet wraps on overflow.
             */
            private val requestCodes = AtomicInteger(System.currentTimeMillis().toInt())
        }

        /**
         * The destination itself, for callers that reach an object destination through it.
         */
        val instance: LaunchableDestination
            get() = this

        open fun launch(context: Context?) {
            // A null context is ignored without logging anything.
            if (context == null) return
            // Only the last intent of the stack is started directly
            val intent = intentFactory(context).last()
            // resolveActivity returns null when no installed activity matches the intent, for
            // example a VIEW intent for a URL with no handler; then only an error is logged.
            val componentName = intent.resolveActivity(context.packageManager)
            if (componentName != null) {
                // True when the resolved class is the caller's own runtime class, for example an
                // activity launching itself; that case takes the same-task path.
                val sameActivity = (componentName.className == context.javaClass.name)
                logger.debug("Starting ${componentName.className.split('.').last()}.")
                // Application is checked before Activity. Any other context, such as a Service,
                // goes to startPlain. clearTask only reaches the new-task path, and finishCaller
                // reaches both activity paths.
                if (context is Application) {
                    launcher.startFromApplication(context, intent)
                } else if (context is Activity) {
                    if (sameActivity) {
                        launcher.startSameTask(context, intent, finishCaller)
                    } else {
                        launcher.startNewTask(context, intent, clearTask, finishCaller)
                    }
                } else {
                    launcher.startPlain(context, intent)
                }
            } else {
                logger.error("Activity could not be resolved.")
            }
        }

        fun createPendingIntent(context: Context): PendingIntent {
            // FLAG_MUTABLE is added only on API 31 and above, where a PendingIntent must declare
            // its mutability. Below that, FLAG_ONE_SHOT is used alone, and FLAG_UPDATE_CURRENT is
            // always or'ed in.
            val flags = if (Build.VERSION.SDK_INT >= 31)
                PendingIntent.FLAG_MUTABLE or
                        PendingIntent.FLAG_ONE_SHOT
            else PendingIntent.FLAG_ONE_SHOT
            // Each pending intent gets its own request code, so pending intents with matching
            // intents do not replace each other.
            return PendingIntent.getActivities(context, requestCodes.incrementAndGet(), intentFactory(context), flags or PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    object CallDestination: ConfigurableDestination({ CallActivity.createIntent(it) })

    /**
     * The app's own store page, where the newer version is installed.
     */
    object UPDATE: ConfigurableDestination({
        // The package name is read from the context, so the store URL always names the installed
        // app id.
        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${it.packageName}"))
    })
}
