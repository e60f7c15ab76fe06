/*
 * Serves the bridge's album list API by starting album service calls and tying each call to stored
 * user data. Page and filter requests bind the call to the stored album and to the current user,
 * under keys the caller supplies. The by-id request rewrites the stored list entry, and the access
 * request binds to the stored access status under its own id. Every call is then passed through
 * toResult.
 */
package app.album2

import app.call2.ApiCall
import app.call2.ThreadedCall
import app.di.AppComponents
import core.model.error.ApiError
import app.events2.AccessStatus
import app.host.Bridge
import app.host.bindFlow
import app.host.bindItems

class AlbumSource(
        val app: AppComponents
) : Bridge.ContentRepository.ListApi {

    override fun listPage(albumId: String, page: Int, albumKey: String?, userKey: String?): ApiCall.ObservableCall<*, ApiError> {
        val call = app.services.albums().albumPage(albumId, page)
        call.bindFlow(app.userData.album(albumId).value(), albumKey)
        call.bindFlow(app.userData.currentUser().value(), userKey)
        return call.toResult()
    }

    override fun listFilter(albumId: String, page: Int, albumKey: String?, userKey: String?): ApiCall.ObservableCall<*, ApiError> {
        val call = app.services.albums().albumFilter(albumId, page)
        call.bindFlow(app.userData.album(albumId).value(), albumKey)
        call.bindFlow(app.userData.currentUser().value(), userKey)
        return call.toResult()
    }

    override fun listById(index: Int, albumId: String): ApiCall.ObservableCall<*, ApiError> {
        val call = app.services.albums().albumById(albumId)
        // On the stored list item at index, only the album whose id matches albumId gets access
        // Pending. Other albums keep their status, and a null item stays null.
        call.bindItems(app.userData.lists().at(index).value()) { user ->
            user?.let { item ->
                item.copy(
                        profile = item.profile.copy(
                                albums = item.profile.albums.map { album ->
                                    if (album.id == albumId) album.copy(access = AccessStatus.Pending) else album
                                }
                        )
                )
            }
        }
        return call.toResult()
    }

    override fun listByName(accessId: String): ApiCall.ObservableCall<*, ApiError> {
        val call = app.services.albums().albumAccess(accessId)
        call.bindFlow(app.userData.accessStatus().value(), accessId)
        return call.toResult()
    }

    /**
     * Wraps the call in a ThreadedCall that runs on the background executor, with
     * ApiError.Unknown() as its error argument.
     */
    fun <Data> ApiCall<Data, ApiError>.toResult(): ThreadedCall<Data, ApiError> {
        val result = ThreadedCall(this, 0, app.executors.background(), ApiError.Unknown())
        return result
    }
}
