/*
 * Logs and sends a like for the viewed user; when the request succeeds, it runs DismissAction with
 * the same view model.
 */
package app.features

class LikeUserAction(
    private val viewModel: UserProfileViewModel
) : () -> Unit {
    operator override fun invoke() {
        viewModel
            .interactor
            .also {
                it
                    .tracker
                    .info("Like user ${viewModel.userId}")
            }
            .settings
            .like(viewModel.userId)
            .onSuccess(
                DismissAction(viewModel)
            )
            .execute()
    }
}
