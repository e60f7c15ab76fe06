/*
 * Navigates to the call destination when given a call session; the session itself is not read.
 */
package app.features

import app.navigation2.Destination
import call.model.CallSession

class OpenReportSheetAction(
    private val viewModel: UserProfileViewModel
) : (CallSession) -> Unit {

    operator override fun invoke(call: CallSession) {
        viewModel
            .interactor
            .downloads
            .navigate(Destination.CallDestination)
    }
}
