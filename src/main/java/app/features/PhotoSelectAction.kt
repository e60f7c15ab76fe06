package app.features

class PhotoSelectAction(private val viewModel: AlbumSelectorViewModel) : () -> Unit {
    /**
     * Offers the access action that fits the selected album's status, once user and album are
     * known.
     */
    override fun invoke() {
        viewModel.observeUserAndAlbum(AlbumSelectionHandler(viewModel))
    }
}
