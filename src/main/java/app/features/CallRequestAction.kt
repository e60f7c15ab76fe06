package app.features

import app.navigation2.Destination

class CallRequestAction(
    private val viewModel: UserProfileViewModel
) : () -> Unit {
    /**
     * Starts a video call with the profile's user and opens the call screen once it is placed.
     */
    operator override fun invoke() {
        viewModel.interactor.framework.calls
            .getRange(viewModel.userId, true)
            .onSuccess {
                viewModel.interactor.downloads.navigate(Destination.CallDestination.instance)
            }
            .onError(NoOpHandler)
            .execute()
    }
}
