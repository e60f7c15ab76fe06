/*
 * Navigates to the profile edit route through the view model's downloads object.
 */
package app.features

import app.navigation2.ProfileEditRoute

class OpenSupportAction(
    private val viewModel: UserProfileViewModel
) : () -> Unit {
    operator override fun invoke() {
        viewModel.interactor.downloads.navigate(ProfileEditRoute)
    }
}
