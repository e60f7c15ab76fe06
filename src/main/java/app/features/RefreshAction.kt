/*
 * Shows the user profile view model's unblock dialog.
 */
package app.features

class RefreshAction(
    private val viewModel: UserProfileViewModel
) : () -> Unit {
    operator override fun invoke() {
        viewModel.unblockDialog.show()
    }
}
