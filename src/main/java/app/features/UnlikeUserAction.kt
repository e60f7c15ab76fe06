/*
 * Logs and sends an unlike for the viewed user; when the request succeeds, it runs
 * UnlikeCompletedAction with the same view model.
 */
package app.features

class UnlikeUserAction(
    private val viewModel: UserProfileViewModel
) : () -> Unit {
    operator override fun invoke() {
        viewModel
            .interactor
            .also {
                it
                    .tracker
                    .info("Unlike user ${viewModel.userId}")
            }
            .settings
            .unlike(viewModel.userId)
            .onSuccess(
                UnlikeCompletedAction(viewModel)
            )
            .execute()
    }
}
