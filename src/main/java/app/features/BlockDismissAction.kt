package app.features

class BlockDismissAction(
    private val viewModel: UserProfileViewModel
) : () -> Unit {
    /**
     * Shows the view model's block dialog; the block itself waits for the answer.
     */
    operator override fun invoke() {
        viewModel.blockDialog.show()
    }
}
