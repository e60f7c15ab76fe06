/*
 * Logs an album click and stores its id as the profile's selected album.
 */
package app.features

class AlbumClickHandler(
    private val viewModel: ProfileViewModel
) : (String) -> Unit {
    operator override fun invoke(albumId: String) {
        viewModel.interactor.tracker.debug("Album $albumId clicked.")
        viewModel.selectedAlbum.value = albumId
    }
}
