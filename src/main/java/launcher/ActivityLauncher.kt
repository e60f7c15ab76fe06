package launcher

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import app.logging.Logger

/**
 * Starts a destination's intent in the way that suits the context it is started from.
 */
class ActivityLauncher(private val logger: Logger) {

    /**
     * An application context has no task, so the activity always gets one of its own.
     */
    fun startFromApplication(context: Application, intent: Intent) {
        // Starting an activity from a context outside any activity needs this flag, otherwise
        // Android throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The target is the caller's own class. Kept open, the caller receives the intent through
     * onNewIntent; with finishCaller a fresh instance takes its place.
     */
    fun startSameTask(activity: Activity, intent: Intent, finishCaller: Boolean) {
        if (finishCaller) {
            // The new instance starts before the caller finishes, so the task never runs empty.
            activity.startActivity(intent)
            activity.finish()
        } else {
            // CLEAR_TOP closes what lies above the caller, and SINGLE_TOP hands it the intent
            // instead of recreating it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }
    }

    /**
     * With clearTask the activity starts a new task and every activity of the old one is closed.
     */
    fun startNewTask(activity: Activity, intent: Intent, clearTask: Boolean, finishCaller: Boolean) {
        if (clearTask) {
            logger.debug("Clearing the task.")
            // CLEAR_TASK only takes effect together with NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        // Without clearTask no flag is added, so the activity joins the caller's task.
        activity.startActivity(intent)
        if (finishCaller) {
            activity.finish()
        }
    }

    /**
     * Any other context, such as a service, is outside every task.
     */
    fun startPlain(context: Context, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
