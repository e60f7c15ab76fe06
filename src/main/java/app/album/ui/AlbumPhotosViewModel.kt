/*
 * Drives one album's photo screen. User updates from the bridge's settings pick the album whose id
 * matches albumId, and fill the albumName and photos holders from it. Clicks, moves, deletes,
 * context-menu choices and confirmation dialogs arrive through the binders subscribed in init.
 * Each one becomes a network call on uriApi, or a value handed to one of the sinks, whose later
 * result comes back to another handler here. selectedAlbum is the shared state: most handlers do
 * nothing while it is null.
 */
package app.album.ui

import android.net.Uri
import core.model.error.ApiError
import app.host.Bridge
import app.media.Album
import app.media.Image
import app.binding.Bindable
import app.binding.DualSink
import app.binding.PairBinder
import app.binding.Refreshable
import app.binding.UpdateWrapper
import app.binding.ValueHolder
import app.binding.ValueSink
import app.ui.base.ErrorSink
import app.ui.fragment.DestroyableActions
import app.profile3.User
import love.magicmirror.R
import java.io.File

class AlbumPhotosViewModel(
    val store: ErrorSink,
    val interactor: Bridge,
    albumId: String,
    val albumName: ValueHolder<String?>,
    val photos: ValueHolder<List<Image>>,
    updateWrapper: UpdateWrapper?,
    movePhotoAction: PairBinder<Int, Int>,
    addPhotoAction: UpdateWrapper,
    photoClick: Bindable<Int>,
    deletePhotoAction: Bindable<Int>,
    val editTitleOperation: DualSink<String, String, Boolean>,
    val photoFileOperation: ValueSink<Pair<String, Uri?>, Pair<String, Uri?>>,
    val addPhotoRequest: Refreshable<Uri?>,
    val deletePhotoOperation: ValueSink<Pair<Image, Album>, String>,
    val onPhotoAction: (Int, Image, Album, Boolean, List<Album>) -> Unit,
    contextMenuResult: PairBinder<String, Pair<Int, Any?>>,
    val cropAndSetAvatar: DualSink<Image, Image, Boolean>,
    val invalidImage: ValueSink<ApiError, Boolean>,
    val invalidCrop: DualSink<Pair<ApiError, Image>, Pair<ApiError, Image>, Boolean>,
) : DestroyableActions() {

    /**
     * Kept as a property so that the handlers can compare it against album ids and send it with
     * list and upload calls.
     */
    val albumId = albumId

    /**
     * Only onUserUpdate assigns this. It stays null until the first user update, or when the
     * profile has no album with this id.
     */
    var selectedAlbum: Album? = null

    /**
     * Every subscription ends in onDestroy(), inherited from DestroyableActions; new subscriptions
     * should follow the same pattern.
     */
    init {
        interactor
            .settings
            .observeUser()
            .subscribe(::onUserUpdate)
            .onDestroy()
        photoClick
            .observe(::photoClicked)
            .onDestroy()
        addPhotoAction
            .wrap(addPhotoRequest::request)
            .onDestroy()
        movePhotoAction
            .bind(::photoMoved)
            .onDestroy()
        deletePhotoAction
            .observe(::deletePhoto)
            .onDestroy()
        addPhotoRequest
            .observe(::onAddPhotoResult)
            .onDestroy()
        photoFileOperation
            .observe(::onPhotoCropResult)
            .onDestroy()
        deletePhotoOperation
            .observe(::onDeletePhotoResult)
            .onDestroy()
        // Only a confirmed dialog starts a crop; a declined one is dropped.
        cropAndSetAvatar
            .observe { m: Image, accepted: Boolean ->
                if (accepted) {
                    cropPhoto(m)
                }
            }
            .onDestroy()
        // Accepting the invalid-image error asks for a new photo, which loops back through
        // onAddPhotoResult.
        invalidImage
            .observe { accepted: Boolean ->
                if (accepted) {
                    addPhotoRequest.request()
                }
            }
            .onDestroy()
        // The crop is retried only when the error came with an image to crop.
        invalidCrop
            .observe { it: Pair<ApiError, Image?>, accepted: Boolean ->
                val m = it.second
                if (accepted && m != null) {
                    cropPhoto(m)
                }
            }
            .onDestroy()
        contextMenuResult
            .bind(::onContextMenuResult)
            .onDestroy()
    }

    /**
     * Loads the full-size original as a File, then passes the photo id with a file Uri to
     * photoFileOperation, whose result is observed by onPhotoCropResult. The `?: return` leaves
     * the function before any load when the image has no original.
     */
    fun cropPhoto(m: Image) {
        store
            .framework
            .imageLoader
            .callbackTarget(File::class.java)
            .load(m.original ?: return) { f: File ->
                photoFileOperation.accept(
                    m.id to Uri.fromFile(f)
                )
            }
    }

    /**
     * The action codes 1 to 5 match the ones ContextMenuAction gives its items. The id must belong
     * to a photo in selectedAlbum, otherwise the choice is ignored.
     */
    private fun onContextMenuResult(id: String, action: Pair<Int, Any?>) {
        val album = selectedAlbum ?: return
        val image = album.images.firstOrNull { p -> p.id == id } ?: return
        when (action.first) {
            1 -> {
                if (image.cropped) {
                    // Already cropped: move the photo to the front of the album.
                    val images = album.images.toMutableList()
                    // Example: with images [a, b, c] and c chosen, index 2 passes takeIf,
                    // removeAt(2) returns c, and add(0, c) gives [c, a, b]. If the photo is
                    // already first, the index is 0 and the list is unchanged, but the order is
                    // still sent.
                    images
                        .indexOfFirst { it.id == image.id }
                        .takeIf { it > 0 }
                        ?.let { index -> images.add(0, images.removeAt(index)) }
                    interactor
                        .network
                        .uriApi()
                        .listUris(albumId, images.map { m -> m.id })
                        .execute()
                } else {
                    cropAndSetAvatar.accept(image)
                }
            }

            2 -> {
                cropPhoto(image)
            }

            // The second value is the target album id. Anything that is not a String is ignored.
            3 -> {
                (action.second as? String)?.let { targetAlbum ->
                    interactor
                        .network
                        .uriApi()
                        .resolveUri(image.id, targetAlbum)
                        .execute()
                }
            }

            // The photo view opens only after the cursor refresh completes.
            4 -> interactor
                .network
                .cursor()
                .refresh {
                    interactor.photoViewAction(id)
                }

            // The result of the delete confirmation comes back in onDeletePhotoResult.
            5 -> deletePhotoOperation.accept(image to album)
        }
    }

    private fun onUserUpdate(profile: User?) {
        selectedAlbum = profile
            ?.profile
            ?.albums
            ?.firstOrNull { album -> album.id == this.albumId }
        // A matching album without a name shows the unnamed-album string. No matching album gives
        // null, and photos becomes an empty list.
        albumName.value = (
            selectedAlbum?.let {
                it.name ?: interactor.resources.getString(R.string.photo_album_unnamed)
            }
        )
        photos.value = selectedAlbum?.images ?: emptyList()
    }

    private fun photoClicked(position: Int) {
        interactor.tracker.d("Photo $position clicked.")
        // elementAtOrNull yields null for a position outside the list, so stale clicks are
        // ignored. Local photos get no menu.
        val image = photos.value.elementAtOrNull(position)
        if (image != null && !image.local) {
            interactor
                .network
                .cursor()
                .refresh {
                    showPhotoMenu(image, position)
                }
        }
    }

    /**
     * Hands the photo on to [onPhotoAction], which opens its context menu: told whether the photo
     * is the avatar, and the user's other albums it can move to.
     */
    private fun showPhotoMenu(image: Image, position: Int) {
        val album = selectedAlbum ?: return
        // The other albums are read from the current user state here, not from selectedAlbum.
        interactor.settings.state().refresh { user ->
            val albums = user?.profile?.albums.orEmpty()
            onPhotoAction(position, image, album, image.id == user?.profile?.avatar?.id, albums.filter { it.id != albumId })
        }
    }

    /**
     * from and to are only logged. The order sent is whatever photos.value holds when this runs.
     */
    private fun photoMoved(from: Int, to: Int) {
        interactor.tracker.a("Photo moved: $from -> $to")
        interactor
            .network
            .uriApi()
            .listUris(albumId, photos.value.map { p -> p.id })
            .execute()
    }

    /**
     * The position indexes selectedAlbum.images; onUserUpdate fills photos from that same list. An
     * out-of-range position does nothing.
     */
    private fun deletePhoto(position: Int) {
        interactor.tracker.a("Photo $position deleted.")
        selectedAlbum?.let { album ->
            album.images.getOrNull(position)?.let { image ->
                deletePhotoOperation.accept(image to album)
            }
        }
    }

    /**
     * A null uri means no photo was picked. The copy must succeed before openUri runs, and the
     * upload runs only if openUri succeeds. An openUri error goes to invalidImage, while copy
     * errors are swallowed by IgnoreResult.
     */
    private fun onAddPhotoResult(uri: Uri?) {
        if (uri == null) return
        interactor.tracker.a("New photo selected for upload: $uri")
        interactor
            .network
            .uriApi()
            .copyToFile(uri)
            .onSuccess { f: File ->
                interactor.tracker.a("New photo converted to file: ${f.absolutePath}")
                interactor
                    .network
                    .uriApi()
                    .openUri(uri)
                    .onSuccess { _: Uri ->
                        interactor
                            .network
                            .uriApi()
                            .uploadPhoto(albumId, f)
                            .execute()
                    }
                    .onError { error: ApiError -> invalidImage.accept(error) }
                    .execute()
            }
            .onError(IgnoreResult)
            .execute()
    }

    /**
     * A null uri skips the replace. Copy errors are swallowed by the empty handler.
     */
    private fun onPhotoCropResult(m: Pair<String, Uri?>) {
        val (id, uri) = m
        uri?.let {
            interactor
                .network
                .uriApi()
                .copyToFile(uri)
                .onSuccess { f: File ->
                    interactor
                        .network
                        .uriApi()
                        .replacePhoto(id, uri, f)
                        .execute()
                }
                .onError { }
                .execute()
        }
    }

    private fun onDeletePhotoResult(id: String) {
        interactor
            .network
            .uriApi()
            .deleteUri(id)
            .execute()
    }

}
