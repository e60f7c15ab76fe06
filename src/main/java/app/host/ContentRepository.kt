package app.host

import android.content.Context
import app.album2.AlbumRepository
import app.album2.AlbumSource
import app.album2.LocationSource
import app.call2.ApiCall
import app.di.AppComponents
import app.di.Stores
import app.model.Choice
import app.model.VisibilityMode
import app.profile3.User
import app.store.Cursor
import app.store.PageCursor
import core.model.error.ApiError
import java.io.File

/**
 * The host's side of the signed-in user's content: the own profile and its fields, the albums and
 * their photos, the recent locations and the choices the profile offers.
 */
class ContentRepository(
    contextProvider: () -> Context?,
    private val framework: AppComponents
) : Bridge.ContentRepository {

    /**
     * The parts this repository is built from.
     */
    interface Interactors {
        interface UriApi : Bridge.ContentRepository.UriApi
        interface CacheSource : Bridge.ContentRepository.CacheSource
    }

    /**
     * These three are made once, when the repository is built; only uris uses the context
     * supplier.
     */
    override val uris: Bridge.ContentRepository.UriApi = AlbumRepository(contextProvider, framework)
    override val preferences: Bridge.ContentRepository.CacheSource = LocationSource(framework)
    override val resources: Bridge.ContentRepository.ListApi = AlbumSource(framework)

    /**
     * This is a getter, so each read goes back to framework.state rather than keeping one cursor.
     */
    override val entries: Cursor<Map<String, List<Choice>>, ApiError>
        get() = framework.state.groupSource

    /**
     * Sets the profile field [key] to [value]. The stored profile is rewritten by [handler] while
     * the call runs and put back if it fails; the server's answer replaces it on success.
     */
    override fun fetchContent(key: String, value: Any?, handler: ((User) -> User?)?): ApiCall<User, ApiError> =
        saveProfile(framework.bridge.profileQueries.update(key, value), handler)

    /**
     * Sets the account setting [key] to [value], with the stored profile handled as in [fetchContent].
     */
    override fun updateSetting(key: String, value: Any?, handler: ((User) -> User?)?): ApiCall<User, ApiError> =
        saveProfile(framework.bridge.profileQueries.setting(key, value), handler)

    /**
     * Both profile writes go through here, and the stored profile handle is looked up once per
     * call.
     */
    private fun saveProfile(call: ApiCall<User, ApiError>, handler: ((User) -> User?)?): ApiCall<User, ApiError> {
        // This is null when no profile is stored; then nothing is written back on success.
        val profile = framework.store.profileSource().handle()
        // The server's answer overwrites whatever handler put into the stored profile.
        return bindItems(call, profile, handler).onSuccess { profile?.setValue(it) }
    }

    /**
     * Uploads the photo that verifies the profile, then loads the own profile again, which now
     * tells the verification is pending.
     */
    override fun writeFile(file: File, progress: (Long, Long) -> Unit): ApiCall<*, ApiError> =
        framework.bridge.profileQueries.uploadVerification(file, progress)
            .onSuccess { framework.store.profileSource().fetch().execute() }

    /**
     * Sets who sees the user online; the answer is stored as the own profile.
     */
    override fun storeEntry(choices: VisibilityMode): ApiCall<*, ApiError> =
        framework.bridge.profileQueries.onlineMode(choices.key)
            .onSuccess { framework.store.profileSource().handle()?.setValue(it) }

    /**
     * This is the same profileSource() call as profile(), typed as a cursor of pages.
     */
    override fun observeResources(): PageCursor<User, ApiError> = framework.store.profileSource()

    override fun profile(): Stores.ProfileSource = framework.store.profileSource()

    /**
     * It is read anew from framework.api on every access.
     */
    override val settings: app.store.ValueHolder<datamodels.Session>
        get() = framework.api.session()
}
