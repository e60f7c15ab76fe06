/*
 * Ignores its argument and calls onVideoCall on the user profile view model.
 */
package app.features

class DismissAction(
    private val viewModel: UserProfileViewModel
) : (Any?) -> Unit {
    operator override fun invoke(result: Any?) {
        viewModel
            .onVideoCall()
    }
}
