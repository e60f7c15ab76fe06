/*
 * Passes each onboarding call on and hands out stored state handles. login and register go to the
 * account queries, while requestCode and resetPassword are handed to calls on framework.bridge.
 * Each state property looks its handle up in framework.store by class on every read, giving a
 * fresh default object and true. registrationData and avatarState only read those properties. The
 * profile object does the same for the password reset state, which both fetchCode and onLoaded go
 * through.
 */
package app.session

import app.account.AvatarState
import app.account.PasswordResetState
import app.account.ProfileInitState
import app.account.RegistrationData
import app.call2.ApiCall
import app.di.AppComponents
import app.host.Bridge
import app.store.ValueHandle
import core.model.error.ApiError
import datamodels.LoginResponse

/**
 * The sign-in, sign-up and password reset calls, and the state the onboarding screens hand to
 * each other. A call that signs in stores the new session.
 */
class Onboarding(private val framework: AppComponents) : Bridge.OnboardingApi {

    override fun login(email: String, password: String): ApiCall<LoginResponse, ApiError> =
        framework.api.accountQueries().login(email, password)

    /**
     * displayName is passed for both name arguments, after an empty string; the birthdate and
     * password go through as given.
     */
    override fun register(email: String, password: String, displayName: String, birthdate: Int): ApiCall<LoginResponse, ApiError> =
        framework.api.accountQueries().register("", displayName, displayName, email, birthdate, password)

    /**
     * Mails a password reset code to the account of [email].
     */
    override fun requestCode(email: String): ApiCall<*, ApiError> = framework.bridge.preferences.removeCache(email)

    override fun resetPassword(email: String, code: String, newPassword: String): ApiCall<LoginResponse, ApiError> =
        framework.bridge.deviceInfo.storeCache(email, code, newPassword)

    override fun registrationData(): ValueHandle<RegistrationData> = registration

    override fun avatarState(): ValueHandle<AvatarState> = avatar

    override val registration: ValueHandle<RegistrationData>
        get() = framework.store.handleFor(RegistrationData::class.java, RegistrationData(), true)

    override val avatar: ValueHandle<AvatarState>
        get() = framework.store.handleFor(AvatarState::class.java, AvatarState(false), true)

    override val profileInit: ValueHandle<ProfileInitState>
        get() = framework.store.handleFor(ProfileInitState::class.java, ProfileInitState(), true)

    override val profile: Bridge.OnboardingApi.ResetProgress = object : Bridge.OnboardingApi.ResetProgress {
        // A getter, so fetchCode and onLoaded each look the handle up again by class.
        private val reset: ValueHandle<PasswordResetState>
            get() = framework.store.handleFor(PasswordResetState::class.java, PasswordResetState(), true)

        // onDone runs from the handle's own completion callback, not right after update is called.
        override fun fetchCode(update: (PasswordResetState) -> PasswordResetState, onDone: () -> Unit) =
            reset.update(update) { onDone() }

        override fun onLoaded(onDone: () -> Unit) = reset.clear(onDone)
    }
}
