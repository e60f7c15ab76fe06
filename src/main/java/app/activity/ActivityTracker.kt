package app.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.di2.AppComponent
import app.logging.Logger

/**
 * Logs each step of every activity's lifecycle, so the log shows which screen is open, and tells
 * the visibility tracker while any activity is started: the app is then in the foreground.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {

    private val logger: Logger by lazy {
        AppComponent.framework.loggerFactory.getLogger(ActivityTracker::class.java)
    }

    private fun log(activity: Activity, step: String) {
        logger.debug("${activity.javaClass.simpleName} $step.")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A saved state means the system rebuilt the activity, for example after rotation or
        // process death.
        log(activity, if (savedInstanceState == null) "created" else "recreated")
    }

    override fun onActivityStarted(activity: Activity) {
        log(activity, "started")
        // Every start is paired with a stop, so acquires and releases balance. When one screen
        // opens another, the new activity starts before the old one stops, so the hold does not
        // drop between screens.
        AppComponent.framework.time.tracker.acquire()
    }

    override fun onActivityResumed(activity: Activity) = log(activity, "resumed")

    override fun onActivityPaused(activity: Activity) = log(activity, "paused")

    override fun onActivityStopped(activity: Activity) {
        log(activity, "stopped")
        // Balances the acquire in onActivityStarted.
        AppComponent.framework.time.tracker.release()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = log(activity, "destroyed")
}
