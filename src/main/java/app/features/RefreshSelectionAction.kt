/*
 * Re-selects the currently selected album whenever a user arrives, ignoring the user.
 */
package app.features

import app.profile3.User

class RefreshSelectionAction(private val viewModel: AlbumSelectorViewModel) :
    Function1<User?, Unit> {
    override fun invoke(user: User?) {
        viewModel.onAlbumSelected(viewModel.selectedAlbum.value)
    }
}
