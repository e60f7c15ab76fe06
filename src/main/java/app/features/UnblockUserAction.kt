/*
 * Only when confirmed does it log the unblock and send an unblock request for the viewed user;
 * false does nothing.
 */
package app.features

class UnblockUserAction(
    private val viewModel: UserProfileViewModel
) : (Boolean) -> Unit {
    operator override fun invoke(confirmed: Boolean) {
        if (confirmed)
            viewModel
                .interactor
                .also {
                    it
                        .tracker
                        .info("Unblock user ${viewModel.userId}")
                }
                .settings
                .unblock(viewModel.userId)
                .execute()
    }
}
