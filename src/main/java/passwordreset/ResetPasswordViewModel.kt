/*
 * Drives the reset form. Submit is enabled only while both password fields have text; on submit
 * the fields are validated and compared, and the account reset is called with the email and code
 * this object was built with. A successful reset logs the user in, loads the user data and
 * navigates to avatar upload or the main route depending on the profile's avatar. Failures go
 * through displayError, which shows network and server messages on the fields, opens the
 * invalid-code dialog for code errors and forwards anything else. Every listener is registered as
 * a destroy action.
 */
package passwordreset

import app.account.AvatarState
import app.account.PasswordResetState
import androidx.annotation.StringRes
import app.ui.base.ErrorSink
import app.binding.ValueHolder
import app.binding.ValueSink
import core.model.error.ApiError
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import love.magicmirror.R
import app.navigation2.MainRoute
import app.navigation2.PasswordResetDestinationFive as ResetCodeDestination
import app.navigation2.UploadAvatarDestination
import app.state2.whenEqual
import app.bindable.IconView
import app.visibility.LoadingControl as LoadingIndicator
import app.form.TextValue

/**
 * navigator is only used for onError; all navigation goes through interactor.downloads.
 */
class ResetPasswordViewModel(
    private val navigator: ErrorSink,
    private val interactor: Bridge,
    private val email: String,
    private val code: String,
    private val password1: TextValue<String>,
    private val password2: TextValue<String>,
    private val submitButton: IconView,
    private val confirmInput: IconView,
    private val loader: LoadingIndicator,
    private val isLoading: ValueHolder<Boolean>,
    private val invalidCodeState: ValueSink<String, Boolean>
) : DestroyableActions() {

    /**
     * One analytics session per view model records the screen opening and the success or failure
     * of each submission.
     */
    private val verificationSession =
        (interactor as BaseBridge).downloads.analytics().ResetPasswordScreen()

    init {
        verificationSession.opened.track()

        // Each edit in either field reruns updateButtons, which also clears any error still shown.
        addOnDestroyAction(password1.observe { updateButtons() })
        addOnDestroyAction(password2.observe { updateButtons() })
        // The button and the confirm input both call submit, so the same validation runs from
        // either.
        addOnDestroyAction(submitButton.setOnClick { submit() })
        addOnDestroyAction(confirmInput.setOnClick { submit() })
        // Dismissing the invalid-code dialog yields a Boolean, and requestNewCode uses it to
        // decide whether a fresh code is requested.
        addOnDestroyAction(invalidCodeState.setOnDismiss(::requestNewCode))
    }

    /**
     * Typing wipes errors on both fields, then enables both submit targets only when neither
     * password is null or blank; whether they match is checked only in submit.
     */
    private fun updateButtons() {
        password1.setError(null)
        password2.setError(null)

        val p1 = password1.value
        val p2 = password2.value
        val enabled = !p1.isNullOrBlank() && !p2.isNullOrBlank()

        submitButton.setEnabled(enabled)
        confirmInput.setEnabled(enabled)
    }

    /**
     * When true, a new code is requested for the email; on success the stored reset state keeps
     * the email with a null code and the code screen opens empty. When false, the code screen
     * reopens with the current code. A failed request goes through displayError.
     */
    private fun requestNewCode(request: Boolean) {
        if (request) {
            interactor.preferences.account.requestCode(email)
                .onSuccess {
                    //clear the code and restart
                    interactor.preferences.account.profile.fetchCode(
                        { PasswordResetState(it.email, null) },
                        {
                            interactor.downloads.navigate(
                                ResetCodeDestination(
                                    email = email,
                                    code = null
                                )
                            )
                        }
                    )
                }.onError(::displayError).execute()
        } else {
            interactor.downloads.navigate(ResetCodeDestination(email = email, code = code))
        }
    }

    //region callbacks and errors

    private fun displayError(error: ApiError) {
        verificationSession.submission.failed(error)
        // The error is handled only through whenEqual's check of loader.active against false.
        whenEqual(loader.active, false) {
            when (error) {
                is ApiError.Network,
                is ApiError.Server -> {
                    val message = "Password reset error: ${error.message}"
                    interactor.tracker.w(message)
                    // Network and server failures are logged, and the same display message is
                    // shown under both fields.
                    password1.setError(error.displayMessage)
                    password2.setError(error.displayMessage)
                }

                is ApiError.Code -> {
                    // A code error logs the code and pushes it into the dialog sink, which shows
                    // the fragment's dialog with that code highlighted.
                    interactor.tracker.w("Error with password code $code: ${error.message}")
                    invalidCodeState.accept(code)
                }

                else -> navigator.onError(error)
            }
        }
    }

    //endregion

    //region server calls

    private fun submit() {
        isLoading.value = false
        // Both fields are validated before any check, so each can show its missing-password error
        // at the same time.
        val p1 = validateField(password1, R.string.error_password_missing)
        val p2 = validateField(password2, R.string.error_password_missing)
        // For example, "abc1" and "abc2" put the mismatch error on the second field, and the
        // equality check below sends no request.
        if (!p1.isNullOrBlank() && !p2.isNullOrBlank() && p1 != p2) {
            password2.setError(interactor.downloads.getString(R.string.error_password_dontmatch))
        }

        // validateField has already turned blank text into null, so the request is sent only for
        // two equal, non-blank values.
        if (p1 != null && p2 != null && p1 == p2) {
            interactor.preferences.account.resetPassword(email, code, p1)
                .onStart(loader::loading)
                .onSuccess { loginResponse ->
                    val userId = loginResponse.userId
                    interactor.tracker.d("Logged in with $email")
                    loader.loading()
                    // The success is recorded with the returned user id before the user data is
                    // loaded.
                    verificationSession.submission.succeeded(userId)

                    // Navigation waits for the user data from the stream and then for the
                    // profile's onLoaded callback.
                    interactor.network.store().createStream().onSuccess { user ->
                        interactor.preferences.account.profile.onLoaded {
                            //okay now we need to move to avatar upload
                            if (user?.profile?.avatar == null || user?.profile?.avatar?.placeholder == true) {
                                interactor.tracker.d("User has no avatar, navigating to upload.")
                                val destination = UploadAvatarDestination(startup = true)
                                // The avatar state is marked as requiring upload before the
                                // navigate call, not after it.
                                interactor.onboarding.avatarState().setValue(
                                    AvatarState(
                                        uploadRequired = true
                                    )
                                )
                                interactor.downloads.navigate(destination)
                            } else {
                                interactor.downloads.navigate(MainRoute)
                            }
                        }
                    }.onError {
                        // A failed profile fetch is logged, the loading overlay is cleared and the
                        // error is passed on so the user is not left waiting.
                        interactor.tracker.w("Could not get user data after login.")
                        loader.clear()
                        navigator.onError(it)
                    }.execute()
                }
                .onError(::displayError)
                .execute()
        }
    }

    /**
     * Returns the field's text only when it is neither null nor blank; otherwise it puts the given
     * error string on the field and returns null, so "   " counts as missing.
     */
    private fun validateField(field: TextValue<String>, @StringRes error: Int): String? {
        val value = field.value?.takeIf { it.isNotBlank() }
        if (value == null) {
            field.setError(interactor.downloads.getString(error))
        }
        return value
    }

    //endregion
}
