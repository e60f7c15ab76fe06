package app.features

class VisitPermissionCallback(
    private val viewModel: UserProfileViewModel
) : (Boolean) -> Unit {
    /**
     * On a confirmed video call, asks for the call permissions one at a time; the call starts once
     * all are granted.
     */
    operator override fun invoke(confirmed: Boolean) {
        if (confirmed) {
            viewModel.interactor.tracker.info("Requesting permissions to call user ${viewModel.userId}")
            viewModel.requestPermissionsFor(viewModel.permissions)
        }
    }
}
