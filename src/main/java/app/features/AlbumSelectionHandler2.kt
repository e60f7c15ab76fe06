/*
 * Forwards a selected album id, which may be null, straight to the view model's onAlbumSelected.
 */
package app.features

class AlbumSelectionHandler2(val viewModel: AlbumSelectorViewModel) : (String?) -> Unit {
    override fun invoke(p1: String?) {
        viewModel.onAlbumSelected(p1)
    }
}
