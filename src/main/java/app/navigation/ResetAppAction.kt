package app.navigation

import android.content.Context

import app.di2.AppComponent
import app.logging.LoggerFactory

/** Logs the restart and schedules clearing the saved application data. */
class ResetAppAction(private val companion: MagicMirrorApp.Companion) : (Context) -> Unit {
    override fun invoke(context: Context) {
        // Reads the shared framework at call time, so it requires MagicMirrorApp.onCreate to have
        // run.
        AppComponent.framework.run {
            val logger = LoggerFactory.getLogger(logging, MagicMirrorApp::class.java)
            logger.info("Restarting application.")

            // Clear the saved data and return to the login screen.
            mainThread.post(ClearCacheAction(context))
        }
    }
}
