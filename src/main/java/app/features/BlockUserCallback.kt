package app.features

class BlockUserCallback(
    private val viewModel: UserProfileViewModel
) : (Boolean) -> Unit {
    /**
     * Nothing is sent unless the user confirmed. When confirmed, the block is logged before the
     * request runs.
     */
    operator override fun invoke(confirmed: Boolean) {
        if (confirmed)
            viewModel
                .interactor
                .also {
                    it
                        .tracker
                        .info("Block user ${viewModel.userId}")
                }
                .settings
                .block(viewModel.userId)
                .execute()
    }
}
