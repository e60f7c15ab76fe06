/*
 * Hands screens the user-related stores that the state holder keeps. These are the lists the
 * signed-in user's own likes, favourites, visits and blocks change, the search-list cache, and
 * per-id user cursors. store(), profiles(), visits() and users() return the same instances as
 * Stores' likesSent, favourites, visited and blockedUsers. Holders opens a session on the user
 * cache for an id and wraps it in a UserHolder. userById wraps that holder in a UserFeed, which
 * only forwards updates to a callback.
 */
package app.di

import app.events2.Favourite
import app.events2.Like
import app.events2.ProfileVisit
import app.profile3.SimpleUser
import app.profile3.User
import app.state.StateHolder
import app.store.CacheHolder
import app.store.PageCursor
import app.store.Store
import app.store.ValueHandle
import core.model.error.ApiError

/**
 * Other users as the state holder keeps them: each one by id, and the lists the user's own
 * actions change.
 */
class UserStore(private val state: StateHolder) {

    /**
     * One Holders per UserStore. As an inner class, it reads this store's state.
     */
    private val holders = Holders()

    /**
     * Always returns the instance made at construction.
     */
    fun holders(): Holders = holders

    /**
     * The users this user liked.
     */
    fun store(): Store<Int, Like> = state.sendLog

    /**
     * The users this user made favourites.
     */
    fun profiles(): Store<Int, Favourite> = state.counters

    /**
     * The profiles this user visited.
     */
    fun visits(): Store<Int, ProfileVisit> = state.sentFlow

    /**
     * The users this user blocked.
     */
    fun users(): Store<Int, SimpleUser> = state.blockedUsers

    /**
     * The users of the search list by id, which the list's paging source keeps and writes.
     */
    @Suppress("UNCHECKED_CAST")
    fun index(): CacheHolder<Int, User> = state.threadIndex as CacheHolder<Int, User>

    /**
     * The user with [id], as the album viewer follows it.
     */
    fun userById(id: Int): UserFeed = UserFeed(holders.forId(id))

    /**
     * Each forId call opens a new session on state.userCache and wraps it in a new UserHolder. Two
     * calls with the same id therefore give two holders.
     */
    inner class Holders {
        /**
         * The user with [id], loaded on demand and kept until the stores are cleared.
         */
        fun forId(id: Int): UserHolder = UserHolder(state.userCache.openSession(id))
    }

    /**
     * One user, whose held value can also be written.
     */
    /**
     * One user's updates, passed to a callback whose result is not read.
     */
    class UserFeed(private val cursor: PageCursor<User, ApiError>) {
        /**
         * Passes each user held from now on to [callback], null while none is held, and loads the
         * user when none is; returns the remover.
         */
        @Suppress("UNCHECKED_CAST")
        fun subscribe(callback: kotlin.jvm.functions.Function1<in User, *>): () -> Unit =
            cursor.listen(callback as (User) -> Unit)
    }

    /**
     * Passes every PageCursor call to the session cursor and adds only value.
     */
    class UserHolder(private val cursor: PageCursor<User, ApiError>) : PageCursor<User, ApiError> by cursor {
        /**
         * Calls getValueHandle on every read, as Stores.ProfileSource.value does.
         */
        val value: ValueHandle<User>
            get() = cursor.getValueHandle()
    }
}
