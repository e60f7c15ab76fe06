package app.di

import app.config.ClientConfig
import app.config.Features
import app.config.SearchPreferences
import app.profile3.User
import app.state.StateHolder
import app.store.Cursor
import app.store.PageCursor
import app.store.ValueHandle
import app.store.ValueHolder
import core.model.error.ApiError
import datamodels.LandingData
import settings.LocalSettings

/**
 * The app's stores under the names the screens read them by; every store is the one the state
 * holder keeps, so each kind of value is held once.
 */
class Stores(private val state: StateHolder) {

    /**
     * The signed-in user's own profile.
     */
    private val profile = ProfileSource(state.profile)

    /**
     * Returns one handle per class, persisted in the app's preferences when [persistEnabled] is
     * set on the first call for that class.
     */
    fun <T> handleFor(clz: Class<T>, defaultValue: T, persistEnabled: Boolean): ValueHandle<T> =
        state.provide(clz, defaultValue, persistEnabled)

    /**
     * Same as [handleFor].
     */
    fun <T> loadValue(clz: Class<T>, defaultValue: T, persistEnabled: Boolean): ValueHandle<T> =
        handleFor(clz, defaultValue, persistEnabled)

    /**
     * Same as [handleFor].
     */
    fun <T> getOrCreate(clz: Class<T>, defaultValue: T, persistEnabled: Boolean): ValueHandle<T> =
        handleFor(clz, defaultValue, persistEnabled)

    fun profileSource(): ProfileSource = profile

    /**
     * The user of the current session, which is the own profile.
     */
    fun session(): ProfileSource = profile

    fun features(): ValueHolder<Features> = state.features

    fun searchPreferences(): ValueHandle<SearchPreferences> = state.searchPreferences

    fun localSettings(): ValueHandle<LocalSettings> = state.localSettings

    fun clientConfig(): Cursor<ClientConfig, ApiError> = state.profileFlow

    fun landingData(): Cursor<LandingData, ApiError> = state.landingData

    /**
     * Empties every store; [onDone] runs once all of them have reported back.
     */
    fun clear(onDone: () -> Unit = {}) = state.reset(onDone)

    /**
     * A loadable user whose held value can also be written, as an optimistic update does before
     * its call returns.
     */
    class ProfileSource(private val cursor: PageCursor<User, ApiError>) : PageCursor<User, ApiError> by cursor {
        fun handle(): ValueHandle<User>? = cursor.getValueHandle()

        fun newHandle(): ValueHandle<User>? = cursor.getValueHandle()
    }
}
