package app.session

import app.account.AvatarState
import app.account.ProfileInitState
import app.account.RegistrationData
import app.call2.ApiCall
import app.call2.ImmediateCall
import app.di.AppComponents
import app.host.Bridge
import app.profile3.User
import app.store.ValueHandle
import app.store.ValueHolder
import core.model.error.ApiError
import datamodels.LoginResponse
import datamodels.Session
import java.io.File

/**
 * Signs the user in, up and out, uploads the avatar, and holds what the onboarding screens keep
 * between them.
 */
class SessionProvider(private val framework: AppComponents) : Bridge.TransferApi {

    /**
     * Signs in with the email and password; success stores the new session.
     */
    override fun moveFile(destination: String, source: String): ApiCall<LoginResponse, ApiError> =
        framework.api.accountQueries().login(destination, source)

    /**
     * Registers the email and password under the display name; the birthdate is in days since
     * the epoch. Success stores the new session.
     */
    override fun downloadFile(url: String, fileName: String, resourceName: String, mimeType: Int): ApiCall<LoginResponse, ApiError> =
        framework.api.accountQueries().register("", resourceName, resourceName, url, mimeType, fileName)

    /**
     * The call's value is the updated user.
     */
    override fun uploadFile(file: File, progress: (Long, Long) -> Unit): ApiCall<User, ApiError> =
        framework.api.sessionQueries().uploadAvatar(file, progress)

    /**
     * Ends the session of the given token; success clears the stored session.
     */
    override fun deleteFile(fileName: String): ApiCall<*, ApiError> =
        framework.api.accountQueries().logout(fileName)

    /**
     * These three hand out the same stored handles as Onboarding, typed for null.
     */
    override fun observeProgress(): ValueHandle<RegistrationData?> =
        nullable(framework.store.handleFor(RegistrationData::class.java, RegistrationData(), true))

    override fun observeQueue(): ValueHandle<AvatarState?> =
        nullable(framework.store.handleFor(AvatarState::class.java, AvatarState(false), true))

    override fun observeErrors(): ValueHandle<ProfileInitState?> =
        nullable(framework.store.handleFor(ProfileInitState::class.java, ProfileInitState(), true))

    /**
     * The api's own session holder, not a copy of it.
     */
    override fun observeTransfers(): ValueHolder<Session> = framework.api.session()

    /**
     * Read at once: the call comes back already run, so a handler added to it gets the session.
     */
    override fun cancelRequests(): ApiCall<Session, ApiError> = object : ImmediateCall<Session, ApiError>() {
        // error is never called here: reading the session cannot fail.
        override fun performCall(success: (Session) -> Unit, error: (ApiError) -> Unit) {
            framework.api.session().observe(success)
        }
    }.apply { execute() }

    /**
     * The stores hand out null only after a clear, so the same handle serves both views.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> nullable(handle: ValueHandle<T>): ValueHandle<T?> = handle as ValueHandle<T?>
}
