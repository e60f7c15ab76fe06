package app.features

import app.events2.AccessStatus
import app.media.Album
import app.media.Image
import app.profile3.User

/**
 * A click on a photo of the shown album: on an album the signed-in user cannot see yet it offers
 * the access action, otherwise it brings the photo to the front.
 */
class ProfileAccessUpdate(
    private val viewModel: AlbumSelectorViewModel,
    private val image: Image
) : (User?, Album?) -> Unit {

    override fun invoke(user: User?, album: Album?) {
        if (album == null) {
            return
        }
        val visible = viewModel.isAlbumSelected || !album.isPrivate || album.accessStatus == AccessStatus.Accepted
        if (visible) {
            val index = album.photos.indexOfFirst { it.id == image.id }
            if (index >= 0) {
                viewModel.onPhotoSelected(index)
            }
        } else {
            AlbumSelectionHandler(viewModel)(user, album)
        }
    }
}
