/*
 * Runs when a photo is clicked: it passes observeUserAndAlbum a ProfileAccessUpdate that carries
 * both the view model and the clicked image.
 */
package app.features

import app.media.Image

class PhotoClickHandler(val viewModel: AlbumSelectorViewModel) : (Image) -> Unit {
    override fun invoke(p1: Image) {
        viewModel.observeUserAndAlbum(ProfileAccessUpdate(viewModel, p1))
    }
}
