package app.features

import android.view.View
import android.view.ViewGroup
import app.binding.MutableValue
import app.ui.fragment.DestroyableActions

/**
 * Builds the preview of one album of the profile's user for the album strip; the album that is
 * selected shows as selected.
 */
class AlbumViewBinder(
    private val fragment: ProfileViewFragment,
    private val userId: Int,
    private val thumbnailCount: Int,
    private val selectedAlbum: MutableValue<String?>
) : (View, String) -> DestroyableActions {

    override fun invoke(view: View, albumId: String): DestroyableActions {
        val interactor = fragment.viewModel
        val preview = AlbumPreview(interactor, albumId, view as ViewGroup, thumbnailCount, fragment.framework.imageLoader)
        preview.addOnDestroyAction(selectedAlbum.observe { selected -> view.isSelected = selected == albumId })
        // The signed-in user decides whether the album is one's own, which shows no access status.
        interactor.framework.store.profileSource().refresh { me ->
            preview.addOnDestroyAction(
                interactor.settings.observeUser(userId).subscribe(AlbumUserDataUpdater(preview, me))
            )
        }
        return preview
    }
}
