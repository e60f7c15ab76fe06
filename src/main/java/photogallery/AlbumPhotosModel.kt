/*
 * Refreshes one user's profile and, in the callback, finds the album with the given id and writes
 * its name and images into the holders; clicks on an image open the photo viewer at that image.
 */
package photogallery

import app.binding.Bindable
import app.binding.ValueHolder
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import love.magicmirror.R
import app.media.Image
import app.navigation2.PhotoViewerRoute

class AlbumPhotosModel(
    private val interactor: Bridge,
    private val userId: Int,
    private val albumId: String,
    private val albumName: ValueHolder<String?>,
    private val photos: ValueHolder<List<Image>?>,
    itemClick: Bindable<Image>
) : DestroyableActions() {

    init {
        addOnDestroyAction(itemClick.observe(::onItemClicked))
        (interactor as BaseBridge).users.forUser(userId).refresh { user ->
            val album = user?.profile?.albums?.find { it.id == albumId }
            // An album without a name gets the "unnamed" placeholder; no album shows no title
            albumName.value = album?.name
                ?: album?.let { interactor.downloads.getString(R.string.photo_album_unnamed) }
            // If no album has that id, the photos become an empty list rather than null.
            photos.value = album?.images.orEmpty()
        }
    }

    /**
     * The click is tracked first, then the route carries the user, album and image ids to the
     * viewer.
     */
    private fun onItemClicked(image: Image) {
        interactor.tracker.track("Photo clicked.")
        interactor.downloads.navigate(PhotoViewerRoute(userId, albumId, image.id))
    }
}
