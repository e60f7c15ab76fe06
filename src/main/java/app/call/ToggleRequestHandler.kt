package app.call

internal class ToggleRequestHandler(
    private val viewModel: CallPresenter
) : (Boolean) -> Unit {

    override fun invoke(state: Boolean) {
        // Only a request the controller accepts is pushed to the session; otherwise the switch is
        // reverted so the UI matches the actual video state.
        if (viewModel.videoController.toggleVideo(state)) {
            viewModel.interactor.fileStore.getLocalSettings().update(CallSettingsVideoUpdater(state))
        } else {
            // the change was not accepted, restore the previous value
            viewModel.videoEnabled.setValue(!state)
        }
    }
}
