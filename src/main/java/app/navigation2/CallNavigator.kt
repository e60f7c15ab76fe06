/*
 * Supplies the notifier with the intents for a call notification, all built from the one Context
 * given at construction. The reject and accept actions are plain Intents carrying the call id as
 * an extra. The other actions are PendingIntents built by destinations and routes, so each one
 * gets its own request code from the shared counter in Destination.
 */
package app.navigation2

import android.content.Context
import android.content.Intent
import app.components.call.CallActivity
import app.components.call.RejectCallActivity
import app.notification.Notifier.IntentFactory
import app.profile3.SimpleUser

class CallNavigator(private val context: Context) : IntentFactory {
    override fun iconResource() = MainFlagRoute.createPendingIntent(context)

    override fun ringtoneIcon() = CallActivity.createIntent(context)

    override fun rejectAction(callId: String) = Intent(context, RejectCallActivity::class.java).apply {
        putExtra("call_id", callId)
    }

    /**
     * Accept reuses CallActivity's own intent and carries the call id under "accept", while reject
     * targets a separate activity under "call_id".
     */
    override fun acceptAction(callId: String) = CallActivity.createIntent(context).apply {
        putExtra("accept", callId)
    }

    override fun imageAction(callId: String?) = AlbumRoute(callId).createPendingIntent(context)

    override fun userAction(user: SimpleUser) = ProfileViewDestination(user.userId).createPendingIntent(context)

    override fun userTarget(user: SimpleUser) = ChatRoute(user.userId).createPendingIntent(context)
}
