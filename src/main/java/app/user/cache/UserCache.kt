package app.user.cache

import app.call2.ApiCall
import app.di.AppComponents
import core.model.error.ApiError
import app.events2.Direction
import app.events2.Favourite
import app.events2.Like
import app.events2.ProfileVisit
import app.host.Bridge
import app.host.LoadSession
import app.host.bindFlow
import app.host.bindItems
import app.profile3.SimpleUser
import app.profile3.User
import app.store.CacheEditor
import app.store.CacheHolder
import app.store.CacheValue
import app.store.Cursor
import app.store.Store
import app.text.StringFormat
import chat.ChatPresenter
import kotlin.jvm.internal.Ref

/**
 * Serves per-user item actions by pairing each network call with a change to the cached user and,
 * for some calls, an entry in one of the user stores.
 */
class UserCache(
    private val container: AppComponents
) : Bridge.ItemApi {
    /**
     * Read from the store on every access rather than kept in a field.
     */
    override val cursor: Cursor<User, ApiError>
        get() = container.store.profileSource()

    override val albums: Bridge.ItemApi.AlbumAccessApi = AlbumAccessActions(container)

    /**
     * Sets likeSent on a copy of the cached user; a user with a null relation keeps a null
     * relation. On success the user is saved into store() as a sent Like; getItemG clears the same
     * flag and binds to store().flow().
     */
    override fun getItemA(id: Int): ApiCall<*, ApiError> = bindItems(container.itemSource.items().getItemA(id), container.userStore.holders().forId(id).value as CacheValue<User?>) {
        it?.copy(relation = it.relation?.copy(likeSent = true))
    }.fetchAndCache(container.userStore.store(), id) {
        Like(
            id = StringFormat.format("like-", id),
            user = it,
            direction = Direction.Sent,
            time = System.currentTimeMillis(),
            new = false
        )
    }

    /**
     * Only sets reportSent on the cached copy and writes to no store.
     */
    override fun getItemB(id: Int): ApiCall<*, ApiError> = bindItems(
        container.itemSource.items().getItemB(id),
        container.userStore.holders().forId(id).value as CacheValue<User?>
    ) {
        it?.copy(relation = it.relation?.copy(reportSent = true))
    }


    /**
     * Undoes getItemD: clears blockSent and binds to the users() flow that getItemD writes to.
     */
    override fun getItemC(id: Int): ApiCall<*, ApiError> = bindItems(
        container.itemSource.items().getItemC(id),
        container.userStore.holders().forId(id).value as CacheValue<User?>
    ) {
        it?.copy(relation = it.relation?.copy(blockSent = false))
    }.bindFlow(container.userStore.users().flow(), id)

    /**
     * Sets blockSent, then saves the user into users() as a SimpleUser.
     */
    override fun getItemD(id: Int): ApiCall<*, ApiError> = bindItems(
        container.itemSource.items().getItemD(id),
        container.userStore.holders().forId(id).value as CacheValue<User?>
    ) {
        it?.copy(relation = it.relation?.copy(blockSent = true))
    }.fetchAndCache(container.userStore.users(), id) {
        SimpleUser.fromUser(it)
    }

    /**
     * Sets favourite and saves a Favourite into profiles(); getItemI reverses both.
     */
    override fun getItemE(id: Int): ApiCall<*, ApiError> = bindItems(
        container.itemSource.items().getItemE(id),
        container.userStore.holders().forId(id).value as CacheValue<User?>
    ) {
        it?.copy(relation = it.relation?.copy(favourite = true))
    }.fetchAndCache(container.userStore.profiles(), id) {
        Favourite(
            id = StringFormat.format("visit-", id),
            user = it,
            time = System.currentTimeMillis()
        )
    }

    // Serves the cached item when present; otherwise loads the user and maps it,
    // resetting the store after the call succeeds when no user is found.
    fun <Item, Data, Error> ApiCall<Data, Error>.fetchAndCache(
        store: Store<Int, Item>,
        id: Int,
        mapper: (User) -> Item
    ): ApiCall<Data, Error> {
        // The casts drop the generic types so one LoadSession hook fits every store and call type.
        // The hook gets the stored entry for id as recent.
        before(LoadSession(store.getEditor() as CacheEditor<Any?, Any?>, id, this as ApiCall<Any?, Any?>, Ref.ObjectRef()) { recent, callback ->
            if(recent != null) {
                // A stored entry is used as it is, without loading the user.
                callback(recent)
            } else {
                // Only on a cache miss is the user for id refreshed and passed through mapper.
                container.userStore.holders().forId(id).refresh {
                    if(it != null) {
                        callback(mapper(it))
                    } else {
                        // The reset is not run here; it is queued to run only once this call
                        // succeeds.
                        this@fetchAndCache.onSuccess { store.reset() }
                        callback(null)
                    }
                }
            }
        } as (() -> Unit, (Error) -> Unit) -> Unit)
        // Returns the same call so it can be chained after bindItems.
        return this
    }

    /**
     * Clears likeSent and binds to store().flow(), the store that getItemA fills with Like
     * entries.
     */
    override fun getItemG(id: Int): ApiCall<*, ApiError> = bindItems(
        container.itemSource.items().getItemG(id),
        container.userStore.holders().forId(id).value as CacheValue<User?>
    ) {
        it?.copy(relation = it.relation?.copy(likeSent = false))
    }.bindFlow(container.userStore.store().flow(), id)

    override fun getEditor(id: Int): Bridge.ItemApi.Editor
        = ChatPresenter(container, id)

    override fun getItemI(id: Int): ApiCall<*, ApiError> = bindItems(
        container.itemSource.items().getItemI(id),
        container.userStore.holders().forId(id).value as CacheValue<User?>
    ) {
        // Clears favourite and binds to profiles().flow(), reversing getItemE.
        it?.copy(relation = it.relation?.copy(favourite = false))
    }.bindFlow(container.userStore.profiles().flow(), id)

    /**
     * Returns the live holder for id, so observers see the copies made by the getItem methods.
     */
    override fun observeItem(id: Int): Cursor<User, ApiError>
        = container.userStore.holders().forId(id)

    /**
     * Leaves the cached user as it is and, via getItemM, records a sent ProfileVisit in visits().
     */
    override fun getItemK(id: Int): ApiCall<*, ApiError> = container.itemSource.items().getItemM(id).fetchAndCache(
        container.userStore.visits(),
        id
    ) {
        ProfileVisit(
            id = StringFormat.format("visit-", id),
            user = it,
            direction = Direction.Sent,
            time = System.currentTimeMillis(),
            new = false
        )
    }


    /**
     * Read from the user store on every access.
     */
    val userIndex: CacheHolder<Int, User> get() = container.userStore.index()
}
