package app.features

import app.navigation2.ChatRoute

class ProfileActionBinding(
    private val viewModel: UserProfileViewModel
) : () -> Unit {
    operator override fun invoke() {
        // Opens the chat with the profile's user.
        viewModel.interactor.downloads.navigate(ChatRoute(viewModel.userId))
    }
}
