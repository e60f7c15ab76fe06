/*
 * Builds every state holder from one `BillingApi`, so each loader, paged source and store fetches
 * through the same repository. Property initializers run in declaration order, and later holders
 * read earlier ones. The session config loader observes the account and reloads or drops its value
 * as the user changes, and `features` combines it with the client config. Per-id and per-position
 * stores are created lazily into maps, and `provide` caches handles by class. `reset` clears all
 * of these and uses `PendingCallbacks` to run the caller's callback only after every tracked clear
 * has finished.
 */
package app.state

import android.content.Context
import datamodels.LandingData
import datamodels.Session
import billing.session.BillingApi
import call.cache.CallCache
import app.paging.LongKeyPagingSource as ChatMessageStore
import app.paging.IntPagingSource as ChatSummaryStore
import app.config.ClientConfig
import app.config.Features
import app.config.SessionConfig
import app.paging2.PageKeyProvider as LocationPager
import core.model.error.ApiError
import app.events2.AlbumAccess
import app.events2.Direction
import app.events2.Event
import app.events2.Favourite
import app.events2.NewEvents
import app.filter2.FilterPagingSource
import app.filter2.FilterViewModel
import app.filter2.SettingsPagingSource
import app.logging.Logger
import app.messages.OutboxPager as AlbumAccessStore
import app.messages.DirectionalMessagePager
import app.messages.InboxPager as EventStore
import app.messages.ContactPager as UserAlbumAccessStore
import app.messages.SentReceivedPager as VisitPager
import app.model.Choice
import app.observable.ObservableMap
import app.observable.ObservableValue
import app.observable.UnsortedObservableList
import paging.cache.CachedPagedSource
import paging.cache.EntryCache
import app.paging.cache.KeyedPagedSource
import paging.cache.ValueLoader
import app.profile3.SimpleUser
import app.profile3.User
import types.TypeToken as ClassSerializer
import settings.LocalSettings
import app.source.KeyedFactory
import app.source.ValueFactory
import app.state2.BiEventHandlers
import app.binding.MutableValue
import app.store.Box
import app.store.SharedPrefsPersist
import app.store.Store
import app.store.ValueHandle
import app.store.PageCursor as ValueHolder
import app.store.ValueSource
import mapping.MappedSource as MappedLoader
import mapping.MappedObservable as MappedValue

/**
 * The suppression covers the cast in `provide` from the map's `ValueHandle<*>` to
 * `ValueHandle<T>`.
 */
@Suppress("UNCHECKED_CAST")
class StateHolderImpl(
    val context: Context,
    private val repository: BillingApi,
    val tag: ValueHandle<String>,
    mediaStrategy: Features,
    liveContent: Features,
    private val logger: Logger
) : StateHolder {
    /**
     * Keys are classes. `reset` only empties this map; it does not clear the values of handles
     * that callers still hold.
     */
    private val providers = HashMap<Class<*>, ValueHandle<*>>()

    override val localSettings: ValueHandle<LocalSettings> = ObservableValue(
        LocalSettings(),
        SharedPrefsPersist(context, ClassSerializer(LocalSettings::class.java), logger),
        Box(
            LocalSettings()
        )
    )

    /**
     * Built with null as the second argument, the same slot where `provide` passes null when
     * persistence is off. It is shared by `searchPreferences` and `threadIndex`, and `reset`
     * clears it.
     */
    private val stateCache = ObservableValue<Map<String, Any?>>(emptyMap(), null, null)

    override val searchPreferences = FilterViewModel(context, stateCache, logger)

    override val landingData: ValueHolder<LandingData, ApiError> = ValueLoader(
        ValueFactory { repository.configApi().landing() },
        ObservableValue(LandingData(), null, null),
        LandingData()
    )

    override val profileFlow: ValueHolder<ClientConfig, ApiError> = ValueLoader(
        ValueFactory { repository.configApi().clientConfig() },
        ObservableValue(ClientConfig(), null, null),
        ClientConfig()
    )

    /**
     * Must be declared before `remoteSync`, whose initializer observes it; declared later, it
     * would still be null at that point.
     */
    override val accountFlow: ValueSource<Session> = repository.session()

    /**
     * The observer is attached in `also`, so it is registered at construction. From then on the
     * config follows the account's user id.
     */
    private val remoteSync: ValueLoader<SessionConfig, ApiError> = ValueLoader(
        ValueFactory { repository.configApi().sessionConfig() },
        ObservableValue(SessionConfig(), null, null),
        SessionConfig()
    ).also { loader ->
        // Reload or drop the session config whenever the signed-in user changes
        MappedValue(accountFlow, SessionUserSelector).observe(RefreshHandler(loader))
    }

    /**
     * Reads `profileFlow` and `remoteSync`, so both must be initialized above this line.
     */
    override val features = CallCache(
        profileFlow,
        remoteSync, liveContent, mediaStrategy
    )

    /**
     * Choices load as one list and are then grouped by type through `GroupBySender`.
     */
    override val groupSource: MappedLoader<List<Choice>, Map<String, List<Choice>>, ApiError> = MappedLoader(
        ValueLoader<List<Choice>, ApiError>(
            ValueFactory {
                repository.choicesApi().choices()
            },
            ObservableValue(emptyList<Choice>(), null, null),
            emptyList()
        ),
        GroupBySender
    )

    /**
     * Fetches a user by id on demand and keeps the results in an `ObservableMap`. `reset` clears
     * this only when the cache is present.
     */
    override val userCache = EntryCache<Int, User, ApiError>(
        KeyedFactory { id: Int -> repository.users().get(id) },
        ObservableMap()
    )

    override val profile = FilterPagingSource(repository)

    override val threadIndex = SettingsPagingSource(repository, stateCache)

    /**
     * Filled lazily by `pageCache` and emptied by `reset`.
     */
    override val pageCaches = HashMap<Int, Store<String, Event.ChatMessageEvent>>()

    override val records = ChatSummaryStore(repository)

    override val loading = MutableValue(false)

    override val count = MutableValue<Int?>(null)

    override val statusFlow = BiEventHandlers<Int, Boolean>()

    override val sentFlow = VisitPager(repository, Direction.Sent)

    override val receivedFlow = VisitPager(repository, Direction.Received)

    override val sendLog = DirectionalMessagePager(repository, Direction.Sent)

    override val receiveLog = DirectionalMessagePager(repository, Direction.Received)

    override val mutualLikes = DirectionalMessagePager(repository, Direction.Both)

    /**
     * Pages start at key 1 and each next key is the previous plus one, so requests go 1, 2, 3.
     * Items are identified by the favourited user's id.
     */
    override val counters: KeyedPagedSource<Int, Favourite, Int, ApiError> =
        object : KeyedPagedSource<Int, Favourite, Int, ApiError>(
            UnsortedObservableList(FavouriteIdSelector),
            FirstPage
        ) {
            override fun fetchPage(key: Int) = repository.eventsApi().favourites(key)

            // The content is ignored, so the key keeps advancing whatever the page held.
            override fun nextKey(key: Int, content: List<Favourite>): Int = key + 1
        }

    override val albumAccess = AlbumAccessStore(repository)

    private val textCaches = HashMap<String, Store<String, AlbumAccess>>()

    /**
     * Same paging as `counters`, starting at 1 and stepping by one, with users identified by
     * `userId`.
     */
    override val userFlow: KeyedPagedSource<Int, SimpleUser, Int, ApiError> =
        object : KeyedPagedSource<Int, SimpleUser, Int, ApiError>(
            UnsortedObservableList(ItemIdSelector),
            FirstIndex
        ) {
            override fun fetchPage(key: Int) = repository.eventsApi().users(key)

            override fun nextKey(key: Int, content: List<SimpleUser>): Int = key + 1
        }

    /**
     * Same paging scheme, but each page comes from `repository.blockedUsers`.
     */
    override val blockedUsers: KeyedPagedSource<Int, SimpleUser, Int, ApiError> =
        object : KeyedPagedSource<Int, SimpleUser, Int, ApiError>(
            UnsortedObservableList(ItemIdSelector),
            FirstIndex
        ) {
            override fun fetchPage(key: Int) = repository.blockedUsers(key)

            override fun nextKey(key: Int, content: List<SimpleUser>): Int = key + 1
        }

    override val keyedSources = LocationPager(repository)

    override val events = EventStore(repository)

    override val newEvents = ValueLoader<NewEvents, ApiError>(
        ValueFactory { repository.eventsApi().newEvents() },
        ObservableValue(NewEvents(), null, null),
        NewEvents()
    )

    /**
     * Get-or-create: the first call for position 3 builds a `ChatMessageStore(3, repository)`, and
     * later calls return that same store until `reset` empties the map.
     */
    override fun pageCache(position: Int): Store<String, Event.ChatMessageEvent> {
        var cache = pageCaches.get(position)
        if (cache == null) {
            cache = ChatMessageStore(position, repository)
            pageCaches.put(position, cache)
        }
        return cache
    }

    /**
     * Same get-or-create rule keyed by id, backed by `textCaches`.
     */
    override fun textCacheFor(id: String): Store<String, AlbumAccess> {
        var cache = textCaches.get(id)
        if (cache == null) {
            cache = UserAlbumAccessStore(repository, id)
            textCaches.put(id, cache)
        }
        return cache
    }

    /**
     * Each `track()` raises the outstanding count before its clear starts. A clear that finishes
     * synchronously brings the count back down at once and finds no callback queued yet. Because
     * the caller's callback is added only at the end, it runs exactly once: immediately if nothing
     * is outstanding, otherwise when the last clear completes.
     */
    override fun reset(callback: () -> Unit) {
        val pending = PendingCallbacks()
        providers.clear()
        localSettings.clear(pending.track())
        searchPreferences.clear(pending.track())
        stateCache.clear(pending.track())
        // The tracker is taken before the null check so the count stays balanced. When there is no
        // cache, the tracker is invoked at once.
        val userCacheDone = pending.track()
        val cache = userCache.cache
        if (cache != null) {
            cache.clear(userCacheDone)
        } else {
            userCacheDone()
        }
        // With a null `storage`, the safe call skips its argument, so `track()` is never called
        // and nothing is counted.
        profile.storage?.clear(pending.track())
        // The reset runs as a task queued on the source itself, and completion is reported when
        // that task finishes.
        threadIndex.enqueue(CachedPagedSource.ResetTask(threadIndex, pending.track()))
        sentFlow.enqueue(CachedPagedSource.ResetTask(sentFlow, pending.track()))
        receivedFlow.enqueue(CachedPagedSource.ResetTask(receivedFlow, pending.track()))
        sendLog.enqueue(CachedPagedSource.ResetTask(sendLog, pending.track()))
        receiveLog.enqueue(CachedPagedSource.ResetTask(receiveLog, pending.track()))
        mutualLikes.enqueue(CachedPagedSource.ResetTask(mutualLikes, pending.track()))
        counters.enqueue(CachedPagedSource.ResetTask(counters, pending.track()))
        albumAccess.enqueue(CachedPagedSource.ResetTask(albumAccess, pending.track()))
        for (store in textCaches.values) {
            store.clear(pending.track())
        }
        // Emptying the map after clearing means the next `textCacheFor` builds fresh stores
        // instead of reusing cleared ones.
        textCaches.clear()
        userFlow.enqueue(CachedPagedSource.ResetTask(userFlow, pending.track()))
        blockedUsers.enqueue(CachedPagedSource.ResetTask(blockedUsers, pending.track()))
        keyedSources.enqueue(CachedPagedSource.ResetTask(keyedSources, pending.track()))
        events.enqueue(CachedPagedSource.ResetTask(events, pending.track()))
        newEvents.storage?.clear(pending.track())
        for (store in pageCaches.values) {
            store.clear(pending.track())
        }
        pageCaches.clear()
        records.enqueue(CachedPagedSource.ResetTask(records, pending.track()))
        // These plain values reset synchronously and are not tracked.
        loading.value = false
        count.value = null
        if (pending.pending != 0) {
            pending.callbacks.add(callback)
        } else {
            callback()
        }
    }

    /**
     * Counts outstanding clear operations and runs the queued callbacks once the last one finishes.
     */
    class PendingCallbacks {
        var pending = 0
        val callbacks = ArrayList<() -> Unit>()
        /**
         * Each returned function must be called exactly once; every call lowers the count by one.
         */
        fun track(): () -> Unit {
            pending++
            return fun() {
                pending--
                if (pending == 0) {
                    for (callback in callbacks) {
                        callback()
                    }
                    // Clearing after the run keeps a later return to zero from invoking the same
                    // callbacks again.
                    callbacks.clear()
                }
            }
        }
    }

    /**
     * A new handle starts at `defaultValue`. It gets a `SharedPrefsPersist` built with a
     * serializer for `clz` when `persistEnabled` is true, and no persistence otherwise.
     */
    override fun <T> provide(clz: Class<T>, defaultValue: T, persistEnabled: Boolean): ValueHandle<T> {
        var provider = providers.get(clz) as? ValueHandle<T>
        if (provider == null) {
            val persist = if (persistEnabled) {
                SharedPrefsPersist(context, ClassSerializer(clz), logger)
            } else {
                null
            }
            provider = ObservableValue(defaultValue, persist, null)
            providers.put(clz, provider)
        }
        return provider
    }

    /**
     * Supplies `userId` as the identity of each entry in the unsorted user lists.
     */
    private object ItemIdSelector : (SimpleUser) -> Any {
        override fun invoke(value: SimpleUser): Any = value.userId
    }

    /**
     * Supplies the first page key, 1, for `userFlow` and `blockedUsers`.
     */
    private object FirstIndex : () -> Int {
        override fun invoke(): Int = 1
    }

    /**
     * Types [a, b, a] give {a: [1st, 3rd], b: [2nd]}. Keys follow first appearance, and each group
     * keeps source order.
     */
    private object GroupBySender : (List<Choice>) -> Map<String, List<Choice>> {
        /**
         * Choices whose type is null are dropped, so types [a, null] give {a: [1st]}. The source
         * is filtered once for each distinct type.
         */
        override fun invoke(source: List<Choice>): Map<String, List<Choice>> {
            val senders = source.mapNotNull { it.type }.distinct()
            return senders.map { name -> name to source.filter { it.type == name } }.toMap()
        }
    }

    private object FavouriteIdSelector : (Favourite) -> Any {
        override fun invoke(value: Favourite): Any = value.user.userId
    }

    private object FirstPage : () -> Int {
        override fun invoke(): Int = 1
    }

    /**
     * A session with no `userId` maps to null, which makes `RefreshHandler` drop the stored
     * config.
     */
    private object SessionUserSelector : (Session) -> String? {
        override fun invoke(value: Session): String? = value.userId?.toString()
    }

    /**
     * Receives the user id string selected from each session value that `MappedValue` passes on.
     */
    private class RefreshHandler(val loader: ValueLoader<SessionConfig, ApiError>) :
        (String?) -> Unit {
        override fun invoke(value: String?) {
            if (value != null) {
                // A user is set: reload the session config
                loader.refresh(onComplete = NoOpConsumer)
            } else {
                // No user: drop the stored session config
                loader.storage?.reset()
            }
        }
    }
}
