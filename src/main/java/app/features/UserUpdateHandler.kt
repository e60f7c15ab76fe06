/*
 * Applies one user update to the profile model: it stores the user, shows the staff container only
 * for staff, publishes the ids of albums that have images and keeps the album selection valid,
 * then runs every onUserChanged listener.
 */
package app.features

import app.profile3.User

class UserUpdateHandler(
    private val viewModel: ProfileViewModel
) : (User?) -> Unit {
    operator override fun invoke(user: User?) {

        viewModel.interactor.tracker.debug("User data update (${user?.userId})")

        viewModel.currentUser = user

        viewModel.sectionContainer.visible = user?.profile?.staff == true

        // A null user, profile or album list yields an empty list, and albums without images are
        // dropped.
        val albums = user
            ?.profile
            ?.albums
            ?.filter { it.images.isNotEmpty() } ?: emptyList()

        viewModel.albumsList.value = albums.map { it.id }

        // A selection that is null or no longer among the kept albums falls back to the first kept
        // album, or to null if none remain; for example, a selection of "b" with kept albums "a"
        // and "c" becomes "a".
        with(viewModel.selectedAlbum) {
            value.let { selected ->
                if (
                    selected == null ||
                    albums.none { it.id == selected }
                ) {
                    value = albums
                        .firstOrNull()
                        ?.id
                }
            }
        }

        viewModel.onUserChanged.forEach {
            it(viewModel.currentUser)
        }
    }
}
