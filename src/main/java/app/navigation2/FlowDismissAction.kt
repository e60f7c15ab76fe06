/*
 * A stateless action that dismisses the IncomingCallManager it is given; here that type is
 * imported as ProfileFlow.
 */
package app.navigation2

import app.call.incoming.IncomingCallManager as ProfileFlow
import runtime.base.Lambda

object FlowDismissAction : Lambda<Unit>(1), (ProfileFlow) -> Unit {

    override fun invoke(flow: ProfileFlow) {
        flow.dismiss()
    }
}
