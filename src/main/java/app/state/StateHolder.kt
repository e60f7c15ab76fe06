/*
 * Declares the app's shared state as one interface, with a member for each kind of stored data:
 * paged sources, keyed stores, loadables, value handles and plain mutable values. Most members are
 * fixed properties. The exceptions are `provide`, which returns a value handle per class,
 * `textCacheFor` and `pageCache`, which return a store per id or position, and `reset`, which
 * empties the state and signals completion through its callback.
 */
package app.state

import datamodels.LandingData
import datamodels.Session
import app.binding.PairStore
import app.binding.ValueStore
import app.config.ClientConfig
import app.config.Features
import app.config.SearchPreferences
import app.destination.model.Location
import core.model.error.ApiError
import app.events2.AlbumAccess
import app.events2.ChatSummary
import app.events2.Event
import app.events2.Favourite
import app.events2.Like
import app.events2.NewEvents
import app.events2.ProfileVisit
import app.model.Choice
import app.profile3.SimpleUser
import app.profile3.User
import settings.LocalSettings
import app.store.KeyedCache
import app.store.Loadable
import app.store.Store as PagedSource
import app.store.Store
import app.store.ValueHandle
import app.store.PageCursor as ValueHolder
import app.store.ValueSource

/**
 * Provides access to stores for each type of persisted information the app uses.
 */
interface StateHolder {

    /**
     * In `StateHolderImpl` the handle is cached per class. `defaultValue` and `persistEnabled`
     * only take effect on the first call for a class after construction or after `reset`.
     */
    fun <T> provide(clz: Class<T>, defaultValue: T, persistEnabled: Boolean): ValueHandle<T>
    /**
     * `callback` runs once all clears started by the reset have reported back, which may be before
     * `reset` returns.
     */
    fun reset(callback: () -> Unit)

    val count: ValueStore<Int?>
    val loading: ValueStore<Boolean>

    val userFlow: PagedSource<Int, SimpleUser>

    /**
     * The users the signed-in user blocked.
     */
    val blockedUsers: PagedSource<Int, SimpleUser>

    /**
     * Returns one store per id, created on first request and kept until `reset`.
     */
    fun textCacheFor(id: String): Store<String, AlbumAccess>

    /**
     * Returns one store per position, created on first request; the stores created so far are the
     * ones listed in `pageCaches`.
     */
    fun pageCache(position: Int): Store<String, Event.ChatMessageEvent>

    val threadIndex: PagedSource<Int, User>
    val events: Store<String, Event>
    val albumAccess: Store<String, AlbumAccess>
    val sentFlow: PagedSource<Int, ProfileVisit>
    val receivedFlow: PagedSource<Int, ProfileVisit>
    val pageCaches: Map<Int, Store<String, Event.ChatMessageEvent>>
    val statusFlow: PairStore<Int, Boolean>
    val groupSource: Loadable<Map<String, List<Choice>>, ApiError>
    val profileFlow: Loadable<ClientConfig, ApiError>
    val userCache: KeyedCache<Int, User, ApiError>
    val profile: ValueHolder<User, ApiError>
    val counters: PagedSource<Int, Favourite>
    val records: Store<Int, ChatSummary>
    val keyedSources: PagedSource<String, Location>
    val searchPreferences: ValueHandle<SearchPreferences>
    val localSettings: ValueHandle<LocalSettings>

    val accountFlow: ValueSource<Session>
    val features: ValueSource<Features>
    val landingData: Loadable<LandingData, ApiError>
    val newEvents: ValueHolder<NewEvents, ApiError>

    val receiveLog: PagedSource<Int, Like>
    val sendLog: PagedSource<Int, Like>
    val mutualLikes: PagedSource<Int, Like>
}
