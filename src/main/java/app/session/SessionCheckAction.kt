package app.session

import android.app.Activity
import android.content.Context
import app.di2.AppComponent
import app.logging.LoggerFactory
import app.navigation.MagicMirrorApp
import datamodels.Session

/**
 * Checks the Session when the application is started.
 *
 *
 * If the given Session has a user id, the given action runs,
 * unless the context is an Activity that is already destroyed.
 *
 * If a stale session is detected (no user id) it will restart
 * the app so the user can log back in.
 *
 */
class SessionCheckAction internal constructor(private val context: Context, private val restartAction: Function0<Unit>, private val holder: FrameworkHolder) : Function1<Session, Unit> {

    /**
     * A session with a user id runs the given action unless the context is a destroyed Activity;
     * without one, a restart is posted.
     */
    override fun invoke(session: Session) {
        if (session.userId != null) {
            // Non-Activity contexts have no destroyed state, so they always run the action.
            if (context !is Activity ||
                    !context.isDestroyed) {
                restartAction.invoke()
            }
        } else {
            val framework = AppComponent.framework
            LoggerFactory.getLogger(framework.logging, MagicMirrorApp::class.java)
                    .info("Login required, restarting application.")
            // Posted through the dispatcher rather than run inline, so the restart happens after
            // this call returns.
            framework.dispatcher.post(RestartAppAction(context))
        }
    }
}
