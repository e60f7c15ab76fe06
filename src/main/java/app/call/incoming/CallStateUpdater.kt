/*
 * Wraps a call screen as a callback that refreshes its state.
 */
package app.call.incoming

import app.components.call.CallActivity

internal class CallStateUpdater(private val activity: CallActivity) : () -> Unit {
    override fun invoke() {
        activity.updateState()
    }
}
