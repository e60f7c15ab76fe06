/*
 * Runs when access is clicked: it hands the view model a new AlbumSelectionHandler built on that
 * same view model, through observeUserAndAlbum.
 */
package app.features

class AccessClickHandler(val viewModel: AlbumSelectorViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.observeUserAndAlbum(AlbumSelectionHandler(viewModel))
    }
}
