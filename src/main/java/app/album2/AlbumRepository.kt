/*
 * Runs album operations against the albums API and keeps the user stored in the session in step
 * with them. Most methods open a fresh session handle, start the API call and hand call, handle
 * and a user transform to bindItems. On success they write the returned user into the handle. The
 * transforms go through two helpers: one rewrites one album by id, the other rewrites or drops one
 * image by id in every album. Opening an image needs a context from host; without one an
 * already-failed call is returned.
 */
package app.album2

import android.content.Context
import android.net.Uri
import app.call2.ApiCall
import app.call2.ImmediateCall
import app.di.AppComponents
import core.model.error.ApiError
import app.host.ContentRepository
import app.host.bindItems
import app.image.ImageResampleLoader
import app.media.Album
import app.media.Image
import app.profile3.User
import app.resource.ResourceError
import java.io.File

/**
 * Album interactor: runs the album calls and writes their results into the stored session user.
 */
class AlbumRepository(
    private val host: () -> Context?,
    private val services: AppComponents
) : ContentRepository.Interactors.UriApi {

    override fun openUri(uri: Uri, fill: Boolean): ApiCall<Uri, ApiError> = host()
        ?.let { ImageResampleLoader(it, services, uri, fill) }
        ?: ImmediateCall.ErrorCall(
            ApiError.Interactor("interactor-context", "Not connected to context.")
        )

    /**
     * OrderPhotosMapper sorts the album's images to follow imageIds; for example, ids [b, a] put
     * image b before a, and images missing from the list sort first.
     */
    override fun listUris(albumId: String, imageIds: List<String>): ApiCall<User, ApiError> {
        val handle = services.store.session()
            .newHandle()
        val call = services.bridge.albums()
            .loadAlbum(albumId, imageIds)
        bindItems(
            call,
            handle
        ) { it?.profileWithPhotoOrder(albumId, OrderPhotosMapper(imageIds)) }
        // The handle may be null, in which case the returned user is not stored.
        return call.onSuccess { handle?.setValue(it) }
    }

    override fun copyToFile(
        albumId: String,
        image: File
    ): ApiCall<User, ApiError> {
        val handle = services.store.session()
            .newHandle()
        val call = services.bridge.albums()
            .addPhoto(albumId, image, null)
        bindItems(
            call,
            handle
        ) { it?.profileWithPhotoOrder(albumId, AddLocalPhotoMapper(this, image)) }
        return call.onSuccess { handle?.setValue(it) }
    }

    /**
     * Converts the uri to a file with the jpg extension through the file service; nothing is
     * written to the session.
     */
    override fun readUri(
        uri: Uri?
    ): ApiCall<File, ResourceError> = services.files.toFile(uri, "jpg")

    /**
     * NullPhotoMapper turns the matching image into null, so mapNotNull drops it from every album;
     * unlike the other methods, the call's result is not written back here.
     */
    override fun deleteUri(imageId: String): ApiCall<*, ApiError> {
        val call = services.bridge.albums()
            .removePhoto(imageId)
        bindItems(
            call,
            services.store.session()
                .newHandle()
        ) { it?.profileWithPhoto(imageId, NullPhotoMapper) }
        return call
    }

    override fun moveToFile(
        imageId: String,
        image: File
    ): ApiCall<User, ApiError> {
        val handle = services.store.session()
            .newHandle()
        val call = services.bridge.albums()
            .replacePhoto(imageId, image, null)
        bindItems(
            call,
            handle
        ) { it?.profileWithPhoto(imageId, LocalPhotoMapper(this, image)) }
        return call.onSuccess { handle?.setValue(it) }
    }

    override fun resolveUri(
        imageId: String,
        to: String?
    ): ApiCall<User, ApiError> {
        val handle = services.store.session()
            .newHandle()
        val call = services.bridge.albums()
            .movePhoto(imageId, to)
        bindItems(
            call,
            handle
        ) {
            // Moves the image from the album holding it into the target album.
            it?.let { user ->
                user.profile.albums
                    .firstNotNullOfOrNull { album -> album.images.firstOrNull { image -> image.id == imageId }?.to(album.id) }
                    ?.takeIf { found -> found.second != to }
                    ?.let { (image, fromAlbumId) ->
                        user.copy(
                            profile = user.profile.copy(
                                albums = user.profile.albums.map { album ->
                                    if (album.id == to) album.copy(images = album.images + image)
                                    else if (album.id == fromAlbumId) album.copy(images = album.images - image)
                                    else album
                                }
                            )
                        )
                    }
                    ?: user
            }
        }
        // If the image is not found, or already sits in album to, the user is returned unchanged;
        // if no album id equals to, the image is only removed from its old album.
        return call.onSuccess { handle?.setValue(it) }
    }

    private fun User.profileWithPhotoOrder(
        albumId: String,
        transform: (Album) -> Album
    ) =
        copy(
            profile = profile.run {
                // Only the album whose id matches is transformed; the order of albums and all
                // other albums stay as they were.
                copy(albums = albums.map { if (it.id == albumId) transform(it) else it })
            }
        )

    private fun User.profileWithPhoto(
        imageId: String,
        transform: (Image) -> Image?
    ) =
        copy(
            profile = profile.run {
                // Every album is scanned, so an id present in several albums is transformed in
                // each; a null result removes that image.
                copy(albums = albums.map { it.copy(images = it.images.mapNotNull { if (it.id == imageId) transform(it) else it }) })
            }
        )
}
