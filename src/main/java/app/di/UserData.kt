package app.di

import app.events2.AlbumAccess
import app.profile3.User
import app.state.StateHolder
import app.store.CacheEditor
import app.store.Store
import app.store.ValueHandle

/**
 * The album access entries and the users an album access answer changes, as the album calls
 * write them.
 */
class UserData(private val state: StateHolder) {

    /**
     * The access entries of the own album [albumId].
     */
    fun album(albumId: String): Entries = Entries(state.textCacheFor(albumId))

    /**
     * The signed-in user's album access entries, given and asked for.
     */
    fun currentUser(): Entries = Entries(state.albumAccess)

    /**
     * Same as [currentUser]: where the state of a sent request is held.
     */
    fun accessStatus(): Entries = currentUser()

    /**
     * Other users, by id.
     */
    fun lists(): Users = Users(state)

    /**
     * Each value() call asks the store for its editor again; nothing is kept here.
     */
    class Entries(private val store: Store<String, AlbumAccess>) {
        /**
         * Where the entries are removed and put back by key.
         */
        fun value(): CacheEditor<String, AlbumAccess> = store.getEditor()
    }

    /**
     * Reads the state holder when at is called, not when Users is made.
     */
    class Users(private val state: StateHolder) {
        /**
         * The user with [id], loaded on demand.
         */
        fun at(id: Int): UserValue = UserValue(state, id)
    }

    /**
     * Opens the cache session for id on every value() call; the handle is not kept here.
     */
    class UserValue(private val state: StateHolder, private val id: Int) {
        /**
         * The held user, which an optimistic update writes.
         */
        fun value(): ValueHandle<User> = state.userCache.openSession(id).getValueHandle()
    }
}
