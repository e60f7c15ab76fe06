/*
 * Runs the login form. It watches the email and password values to enable or disable submission
 * and sends the credentials through the onboarding interactor. On success it fetches the profile
 * to choose between the avatar-upload screen and the main route. Login errors either mark the
 * matching field or open the dialog. The typed email is written back to shared registration data
 * before going to reset or registration, and on destroy unless login succeeded. The init observer
 * loads that stored email back into the field.
 */
package app.login

import app.account.AvatarState
import app.account.RegistrationData
import datamodels.LoginResponse
import app.binding.ValueSink as DisplayHandle
import app.binding.ValueHolder
import app.bindable.IconView
import app.visibility.LoadingControl as LoadingSource
import app.form.TextValue
import app.host.Bridge
import app.navigation2.MainRoute
import app.navigation2.UploadAvatarDestination
import app.state2.whenEqual
import app.ui.fragment.DestroyableActions
import core.model.error.ApiError

/**
 * UI rules for the login form.
 */
class LoginViewModel(
    private val interactor: Bridge,
    private val email: TextValue<String>,
    private val password: TextValue<String>,
    private val submitSource: IconView,
    private val passwordEnabled: IconView,
    private val loadingSource: LoadingSource,
    private val forgotSource: IconView,
    private val registerSource: IconView,
    private val loggedInInput: ValueHolder<Boolean>,
    private val errorDialog: DisplayHandle<ApiError, Boolean>,
    private val onResetPassword: () -> Unit,
    private val onRegister: () -> Unit,
) : DestroyableActions() {
    /**
     * Set on login success so onDestroyed skips writing the email back, leaving the cleared
     * registration data cleared.
     */
    private var loggedIn = false
    /**
     * Analytics handle for this screen. It records the open event in init and the login success
     * and error events later.
     */
    private val formState = interactor.downloads.analytics().LoginScreen()

    init {
        formState.openEvent.record()

        // Any edit to either field re-checks the submit state and clears field errors. Each
        // subscription's result goes to addOnDestroyAction.
        addOnDestroyAction(email.observe { refreshSubmitState() })
        addOnDestroyAction(password.observe { refreshSubmitState() })
        addOnDestroyAction(submitSource.listen(this::submit))
        // An event from the password binding starts login just as the button does.
        addOnDestroyAction(passwordEnabled.listen(this::submit))
        addOnDestroyAction(forgotSource.listen(this::resetPassword))
        addOnDestroyAction(registerSource.listen(this::register))

        // Copies the stored email into the field, turning null into an empty string, then
        // recomputes the submit state.
        interactor.onboarding.registrationData().observe { state ->
            email.value = state.email.orEmpty()
            refreshSubmitState()
        }
    }

    override fun onDestroyed() {
        // Once logged in, the stored form state is left untouched.
        if (loggedIn) return
        // Stores the typed email in registration data, as resetPassword and register do.
        refreshState()
    }

    /**
     * Null field values are sent as empty strings. loggedInInput is set to false before the
     * request. Loading is shown through loadingSource while the request runs. Success passes along
     * the email that was submitted, and any error goes to displayError.
     */
    fun submit() {
        val emailValue = email.value ?: ""
        val passwordValue = password.value ?: ""
        interactor.tracker.log("Logging in with $emailValue")
        loggedInInput.value = false
        interactor.onboarding.login(emailValue, passwordValue)
            .withLoading(loadingSource::loading)
            .onSuccess { onLoginSuccess(it, emailValue) }
            .onError(this::displayError)
            .launch()
    }

    /**
     * Submit is enabled only when both fields hold non-blank text; e.g. email "a@b" with password
     * "   " stays disabled. Field errors are cleared on every call, so any edit removes earlier
     * error marks.
     */
    fun refreshSubmitState() {
        val enabled =
            !email.value.isNullOrBlank() &&
                    !password.value.isNullOrBlank()

        submitSource.setEnabled(enabled)
        passwordEnabled.setEnabled(enabled)

        email.setError(null)
        password.setError(null)
    }

    /**
     * Called when user is prompted to reset his password.
     */
    private fun resetPassword() {
        interactor.tracker.log("Navigating to password reset.")
        refreshState()
        onResetPassword()
    }

    /**
     * Called when user is prompted to register
     */
    private fun register() {
        interactor.tracker.log("Navigating to registration.")
        refreshState()
        onRegister()
    }

    private fun refreshState() {
        // The init observer reads this email back into the field.
        interactor.onboarding.registrationData().update { it.copy(email = email.value) }
    }

    /**
     * Marks the user as logged in, shows loading again, clears the registration data, then fetches
     * the profile to pick the next screen.
     */
    private fun onLoginSuccess(response: LoginResponse, email: String) {
        interactor.tracker.info("Logged in with $email")
        val userId = response.userId

        loggedIn = true
        // Loading stays shown through the profile fetch. Only the fetch's error path clears it.
        loadingSource.loading()

        // Reset the stored registration data.
        interactor.onboarding.registrationData().setValue(RegistrationData())

        interactor.network.profile()
            .fetch()
            .onSuccess { user ->
                val avatar = user?.profile?.avatar

                // Without an avatar, or with only a placeholder, the user is sent to the upload screen.
                if (avatar == null || avatar.placeholder) {
                    interactor.tracker.info("User has no avatar, navigating to upload.")
                    // The second argument records whether the user already has a real avatar:
                    // false here, true in the else branch.
                    formState.loginEvent.trackSuccess(userId, false)
                    // Marks avatar upload as required before navigating to the upload screen.
                    interactor.onboarding
                        .avatarState()
                        .setValue(AvatarState(uploadRequired = true))
                    interactor.navigator.navigate(UploadAvatarDestination(true))
                } else {
                    formState.loginEvent.trackSuccess(userId, true)
                    interactor.navigator.navigate(MainRoute)
                }
            }
            .onError {
                // On failure no navigation happens: the loading is hidden and the error shown on
                // the login screen.
                interactor.tracker.error("Could not get user data after login.")
                loadingSource.clear()
                errorDialog.show(it)
            }
            .launch()
    }

    private fun displayError(error: ApiError) {
        // Tracking runs before the loading check, so an error is recorded even when it is not
        // displayed.
        formState.loginEvent.trackError(error.message)
        // Only allow error to be displayed if the loading state is not processing.
        whenEqual(loadingSource.state(), false) {
            // InvalidEmail marks only the email field, InvalidPassword only the password field,
            // and InvalidCredentials marks both with the same message. Any other error type opens
            // the dialog instead.
            when (error) {
                is ApiError.InvalidEmail -> {
                    interactor.tracker.error("Login error: ${error.message}")
                    email.setError(error.toMessage())
                }
                is ApiError.InvalidCredentials -> {
                    interactor.tracker.error("Login error: ${error.message}")
                    email.setError(error.toMessage())
                    password.setError(error.toMessage())
                }
                is ApiError.InvalidPassword -> {
                    interactor.tracker.error("Login error: ${error.message}")
                    password.setError(error.toMessage())
                }
                else -> errorDialog.show(error)
            }
        }
    }
}
