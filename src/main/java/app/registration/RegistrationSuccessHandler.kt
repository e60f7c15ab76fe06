/*
 * Completes a successful sign-up. It logs the sign-up, keeps the loading overlay on and reports
 * the new user id to analytics. It then resets the stored registration, avatar and profile-init
 * state and navigates to avatar upload.
 */
package app.registration

import app.account.AvatarState
import app.account.ProfileInitState
import app.account.RegistrationData
import datamodels.LoginResponse
import app.navigation2.UploadAvatarDestination

class RegistrationSuccessHandler(private val viewModel: RegistrationViewModel) : (LoginResponse) -> Unit {
    override fun invoke(response: LoginResponse) {

        viewModel.interactor.logger.info("Signed up in with ${viewModel.email}, navigating to photo upload.")
        // Stops onDestroyed from writing the form back into the registration state that is cleared
        // below.
        viewModel.signedUp = true
        viewModel.loading.loading()
        viewModel.registrationFlow.events.succeeded(response.userId)
        viewModel.interactor.account.registration.clear(RegistrationData())
        viewModel.interactor.account.avatar.clear(AvatarState(true))
        viewModel.interactor.account.profileInit.clear(ProfileInitState(ProfileInitState.Stage.Init))
        viewModel.interactor.host.navigate(UploadAvatarDestination(true))
    }
}
