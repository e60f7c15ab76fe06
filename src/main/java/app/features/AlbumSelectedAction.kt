package app.features

import app.events2.AccessStatus
import app.media.Album
import app.profile3.User

/**
 * Shows the album selected as albumId: its photos, its name and the access status of the
 * signed-in user to it.
 */
class AlbumSelectedAction(
    private val viewModel: AlbumSelectorViewModel,
    private val albumId: String?
) : (User?, Album?) -> Unit {

    override fun invoke(user: User?, album: Album?) {
        viewModel.interactor.tracker.verbose("[albumselector] Showing album $albumId.")
        viewModel.photos.value = album?.photos.orEmpty()
        viewModel.albumLabel.value = album?.name.orEmpty()
        viewModel.albumLabel.visible = album != null
        // Own albums show no access status; public albums count as accepted, and a private album
        // without a known status shows as neutral, meaning access can be requested.
        viewModel.accessStatus.value = (
            if (!viewModel.isAlbumSelected && album != null) {
                if (!album.isPrivate) AccessStatus.Accepted else album.accessStatus ?: AccessStatus.Neutral
            } else {
                null
            }
        )
    }
}
