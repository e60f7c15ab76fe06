package app.features

class UnlikeCompletedAction(
    private val viewModel: UserProfileViewModel
) : (Any?) -> Unit {
    /**
     * Ignores the result and calls onMessage on the view model, which plays the unlike feedback.
     */
    operator override fun invoke(result: Any?) {
        viewModel
            .onMessage()
    }
}
