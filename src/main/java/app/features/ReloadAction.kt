/*
 * Shows the user profile view model's report dialog.
 */
package app.features

class ReloadAction(
    private val viewModel: UserProfileViewModel
) : () -> Unit {
    operator override fun invoke() {
        viewModel.reportDialog.show()
    }
}
