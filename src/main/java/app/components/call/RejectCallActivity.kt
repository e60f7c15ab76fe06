package app.components.call

import android.app.Activity
import android.os.Bundle
import app.di.AppComponents
import app.di2.AppComponent
import call.model.CallSession.EndReason

/**
 * Target of the incoming call notification's reject action: leaves the call named by the
 * "call_id" extra as rejected. No UI is displayed.
 */
class RejectCallActivity : Activity() {
    val framework: AppComponents = AppComponent.framework

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent or the extra may be absent; then no call is left.
        val callId = intent?.getStringExtra("call_id")
        if (callId != null) {
            // With the call feature off there is no player, and so no call to leave.
            framework.calls.withManager { player ->
                player?.findItemBy(callId, EndReason.Rejected)?.execute()
            }
        }
        // Runs in every case, so the activity always closes at once, whether or not a call was
        // found.
        finish()
    }
}
