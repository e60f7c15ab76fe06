/*
 * Gives the screens the app's stores under the names they read them by. Almost every accessor
 * returns an instance the state holder keeps, so several names often reach one store: session,
 * user and profileSource share one ProfileSource, and clientConfig and appConfig share one cursor.
 * The nested classes wrap those stores. ProfileSource delegates every PageCursor call to the
 * profile cursor and adds handle, fetch and subscribe variants. MessageEditor delegates to a chat
 * store's editor and adds by-id helpers. The only state Stores holds itself is the current chat
 * id, which the state holder never receives.
 */
package app.di

import app.call2.ApiCall
import app.config.ClientConfig
import app.config.Features
import app.config.SearchPreferences
import app.profile3.SimpleUser
import app.profile3.User
import app.state.StateHolder
import app.events2.ChatSummary
import app.events2.Event
import app.events2.Favourite
import app.events2.Like
import app.events2.ProfileVisit
import app.events2.NewEvents
import app.notifications2.NotificationStore
import app.binding.ValueStore
import app.binding.PairStore
import app.store.KeyedCache
import app.store.Session as PagedStore
import app.observable.ObservableValue
import app.store.CacheEditor
import app.store.CacheHolder
import app.store.ListEditor
import app.destination.model.Location
import app.store.Cursor
import app.store.PageCursor
import app.store.Store
import app.store.ValueHandle
import app.store.ValueHolder
import core.model.error.ApiError
import datamodels.LandingData
import datamodels.Session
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
     * Starts at null, has no persister, and is kept only in memory. Every handle from
     * currentChat() is this one object, so a change made through one of them reaches every
     * subscriber. Because it is never handed to the state holder, clear() and its state.reset call
     * do not reach it.
     */
    private val currentChat = ObservableValue<Int?>(null)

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

    /**
     * Returns the single ProfileSource built with this Stores, which wraps state.profile.
     * Subscribers reached through profileSource, session or user all attach to that one object.
     */
    fun profileSource(): ProfileSource = profile

    /**
     * The user of the current session, which is the own profile.
     */
    fun session(): ProfileSource = profile

    /**
     * Same as [session].
     */
    fun user(): ProfileSource = profile

    /**
     * The recent locations, the one in use marked selected. Asking for them loads them from the
     * server the first time; later the list follows the location calls.
     */
    fun locations(): ListEditor<String, Location> = state.keyedSources.also { it.setCapacity(1) }.getListEditor()

    /**
     * The recent locations with their keyed writer; the state holder keeps them in a cached pager.
     */
    @Suppress("UNCHECKED_CAST")
    fun locationCache(): CacheHolder<String, Location> = state.keyedSources as CacheHolder<String, Location>

    /**
     * The same features holder the state holder keeps. The settings code reaches it through the
     * data store's getFeatures.
     */
    fun features(): ValueHolder<Features> = state.features

    /**
     * The state holder's handle for the search preferences. It is returned as is, with no wrapper
     * of its own.
     */
    fun searchPreferences(): ValueHandle<SearchPreferences> = state.searchPreferences

    /**
     * localSettings and settings return the same handle, so a write through either name is seen
     * through both.
     */
    fun localSettings(): ValueHandle<LocalSettings> = state.localSettings

    /**
     * Same as [localSettings].
     */
    fun settings(): ValueHandle<LocalSettings> = state.localSettings

    /**
     * Returns the cursor the state holder keeps as profileFlow, typed as the client config.
     * appConfig returns that same cursor, so both names share one loaded value and one error
     * stream.
     */
    fun clientConfig(): Cursor<ClientConfig, ApiError> = state.profileFlow

    /**
     * The state holder's cursor for the landing data. It carries ApiError on failure, like the
     * other cursors here.
     */
    fun landingData(): Cursor<LandingData, ApiError> = state.landingData

    /**
     * Same as [clientConfig].
     */
    fun appConfig(): Cursor<ClientConfig, ApiError> = state.profileFlow

    /**
     * The stored session of the moment.
     */
    fun current(): ValueHolder<Session> = state.accountFlow

    /**
     * The notifications and other events the user received.
     */
    fun cache(): EventCache = EventCache(state.events)

    /**
     * The counts of what is new: notifications, chats, likes and album access requests.
     */
    fun newEvents(): PageCursor<NewEvents, ApiError> = state.newEvents

    /**
     * The received notifications and other events, as a list loaded page by page.
     */
    fun notificationEvents(): Store<String, Event> = state.events

    /**
     * Each call builds a new NotificationStore on this Stores. The notifications property calls
     * this method on every read, so each access also yields a fresh instance, while the stores
     * behind it stay shared.
     */
    fun notifications(): NotificationStore = NotificationStore(this)

    /**
     * Same as [notifications].
     */
    val notifications: NotificationStore get() = notifications()

    /**
     * The stores, as the notifications list reads them.
     */
    val repositories: Stores get() = this

    /**
     * The messages of the chat with [chatId], kept until the stores are cleared.
     */
    fun chatStore(chatId: Int): Store<String, Event.ChatMessageEvent> = state.pageCache(chatId)

    /**
     * The chat list: one summary per conversation, newest first.
     */
    fun store(): Store<Int, ChatSummary> = state.records

    /**
     * Same as [store].
     */
    fun cursor(): Store<Int, ChatSummary> = state.records

    /**
     * Set while a screen wants the app's loading state shown.
     */
    fun loading(): ValueStore<Boolean> = state.loading

    /**
     * The paged stores of the session by name, so a refresh can reload them all.
     */
    fun stores(): Map<String, PagedStore<*, *>> = mapOf(
        "chats" to state.records,
        "events" to state.events,
        "albumAccess" to state.albumAccess,
        "visitsSent" to state.sentFlow,
        "visitsReceived" to state.receivedFlow,
        "likesSent" to state.sendLog,
        "likesReceived" to state.receiveLog,
        "likesMutual" to state.mutualLikes,
        "favourites" to state.counters,
        "users" to state.userFlow,
        "blockedUsers" to state.blockedUsers,
        "locations" to state.keyedSources
    )

    /**
     * The messages of the chat with [chatId], to be edited as one sending or deleting does.
     */
    fun chatMessages(chatId: Int): ChatMessages = ChatMessages(chatStore(chatId))

    /**
     * The users by id, each loaded when first observed.
     */
    fun users(): KeyedCache<Int, User, ApiError> = state.userCache

    /**
     * The users the signed-in user blocked, by page.
     */
    fun blockedUsers(): Store<Int, SimpleUser> = state.blockedUsers

    /**
     * The interaction lists by tab: visits received and made, favourites, and likes received,
     * sent and mutual.
     */
    fun visitors(): Store<Int, ProfileVisit> = state.receivedFlow

    /**
     * Returns the state holder's sentFlow, the same store that stores() lists under "visitsSent".
     */
    fun visited(): Store<Int, ProfileVisit> = state.sentFlow

    /**
     * Returns the state holder's counters, which stores() lists under "favourites".
     * UserStore.profiles() returns the same store.
     */
    fun favourites(): Store<Int, Favourite> = state.counters

    /**
     * Returns receiveLog, which stores() lists under "likesReceived".
     */
    fun likesReceived(): Store<Int, Like> = state.receiveLog

    /**
     * Returns sendLog, which stores() lists under "likesSent". UserStore.store() returns the same
     * store, so both see the same likes.
     */
    fun likesSent(): Store<Int, Like> = state.sendLog

    /**
     * Returns mutualLikes, which stores() lists under "likesMutual".
     */
    fun likesBoth(): Store<Int, Like> = state.mutualLikes

    /**
     * Who is typing: the user id and whether that user is typing now.
     */
    fun typingEvents(): PairStore<Int, Boolean> = state.statusFlow

    /**
     * The id of the chat on screen, or null when none is.
     */
    fun currentChat(): ValueHandle<Int?> = currentChat

    /**
     * Same as [clear], as signing out does.
     */
    fun close(onDone: () -> Unit) = clear(onDone)

    /**
     * Empties every store; [onDone] runs once all of them have reported back.
     */
    fun clear(onDone: () -> Unit = {}) = state.reset(onDone)

    /**
     * A loadable user whose held value can also be written, as an optimistic update does before
     * its call returns.
     */
    class ProfileSource(private val cursor: PageCursor<User, ApiError>) : PageCursor<User, ApiError> by cursor {
        // Asks the wrapped cursor for its value handle on every call. newHandle, editor and the
        // value property all go through this same getValueHandle call, so none of them keeps a
        // handle of its own.
        fun handle(): ValueHandle<User>? = cursor.getValueHandle()

        // Makes the same getValueHandle call as handle, with the same result type.
        fun newHandle(): ValueHandle<User>? = cursor.getValueHandle()

        /**
         * Loads the user from the server, whatever is held, and holds the answer.
         */
        fun fetch(): ApiCall<User, ApiError> = cursor.createStream(true, false)

        /**
         * Loads the user with the flags of [Cursor.createStream] and holds the answer.
         */
        fun observeFlag(useCache: Boolean, refresh: Boolean): ApiCall<User, ApiError> = cursor.createStream(useCache, refresh)

        /**
         * The held user, which an optimistic update writes.
         */
        val value: ValueHandle<User>
            get() = cursor.getValueHandle()

        /**
         * Passes each user held from now on to [callback]; returns the remover.
         */
        @JvmName("subscribeOptional")
        fun subscribe(callback: (User?) -> Unit): () -> Unit = cursor.observeValues(callback)

        /**
         * Passes each loaded user to [callback]; the empty start value (no user yet) is skipped.
         */
        override fun subscribe(callback: (User) -> Unit): () -> Unit =
            cursor.observeValues { user: User? -> if (user != null) callback(user) }

        /**
         * Same as [subscribe].
         */
        fun observe(callback: (User?) -> Unit): () -> Unit = subscribe(callback)

        /**
         * Same as [handle]: where a change to the held user is written.
         */
        fun editor(): ValueHandle<User>? = handle()
    }

    /**
     * One chat's messages, held by [store].
     */
    class ChatMessages(private val store: Store<String, Event.ChatMessageEvent>) {
        /**
         * Each call builds a new MessageEditor over the same chat store. The editor it delegates
         * to is fetched from store.getEditor() at the moment that MessageEditor is built.
         */
        fun getValueHolder(): MessageEditor = MessageEditor(store)
    }

    /**
     * Edits one chat's messages by id, as [CacheEditor] does, and reads or empties them.
     */
    class MessageEditor(private val store: Store<String, Event.ChatMessageEvent>) :
        CacheEditor<String, Event.ChatMessageEvent> by store.getEditor() {

        /**
         * Puts [message] in under its id, replacing a held message with that id.
         */
        fun addValue(message: Event.ChatMessageEvent, onDone: (() -> Unit)?) = dropRow(message, onDone)

        /**
         * Hands [block] the message held now under [id], or null when none is.
         */
        fun withEntry(id: String, block: (Event.ChatMessageEvent?) -> Unit) =
            observe { messages -> block(messages.firstOrNull { it.id == id }) }

        /**
         * Drops every held message, then runs [onDone] when given.
         */
        fun clear(onDone: (() -> Unit)?) = store.clear { onDone?.invoke() }
    }

    /**
     * The received events, edited by id.
     */
    class EventCache(private val events: Store<String, Event>) {
        /**
         * Asks the events store for its editor on every call. Each EventCache holds only the
         * store, not an editor.
         */
        fun valueHolder(): CacheEditor<String, Event> = events.getEditor()
    }
}
