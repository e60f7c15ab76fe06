package app.user.cache

import app.call2.ApiCall
import app.call2.ApiCall.ObservableCall
import app.call2.ThreadedCall
import app.di.AppComponents
import app.events2.AccessStatus
import app.events2.AlbumAccess
import app.host.Bridge
import app.host.bindFlow
import app.interaction.MarkReadFunction
import app.store.Store
import core.model.error.ApiError

/**
 * Answers album access requests through the server; each call runs on the cache scheduler.
 */
class AlbumAccessActions(private val container: AppComponents) : Bridge.ItemApi.AlbumAccessApi {

    override fun listFilter(albumId: String, userId: Int, notificationId: String?): ObservableCall<*, ApiError> =
        background(container.api.sessionQueries().grantAlbumAccess(albumId, userId).onSuccess {
            markRead(notificationId)
            decided(albumId, userId, AccessStatus.Accepted)
        })

    override fun listPage(albumId: String, userId: Int, notificationId: String?): ObservableCall<*, ApiError> =
        background(container.api.sessionQueries().denyAlbumAccess(albumId, userId).onSuccess {
            markRead(notificationId)
            decided(albumId, userId, AccessStatus.Denied)
        })

    /**
     * The entry leaves the user's access list at once, and comes back if the server refuses.
     */
    override fun cancelRequest(accessId: String): ObservableCall<*, ApiError> =
        background(container.api.sessionQueries().resetAlbumAccess(accessId).bindFlow(allAlbums().getEditor(), accessId))

    override fun albumStore(albumId: String): Store<String, AlbumAccess> = container.state.textCacheFor(albumId)

    override fun allAlbums(): Store<String, AlbumAccess> = container.state.albumAccess

    private fun <Data> background(call: ApiCall<Data, ApiError>): ObservableCall<Data, ApiError> =
        ThreadedCall(call, 0, container.schedulers.cacheScheduler, ApiError.Unknown())

    /**
     * Shows the answer in the album's access list at once: the entries of [userId] get [status].
     */
    private fun decided(albumId: String, userId: Int, status: AccessStatus) {
        albumStore(albumId).getEditor().updateAll({ if (it.user.userId == userId) it.copy(access = status) else it }, {})
    }

    private fun markRead(notificationId: String?) {
        if (notificationId != null) {
            container.store.cache().valueHolder().updateEntry(notificationId, MarkReadFunction())
        }
    }
}
