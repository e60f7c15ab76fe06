/*
 * Keeps a title holder and an album-id list holder in step with one user's profile, through a
 * listener that is removed when this model is destroyed.
 */
package photogallery

import app.binding.ValueHolder
import app.host.BaseBridge
import app.host.Bridge
import app.ui.fragment.DestroyableActions
import app.profile3.User

class AlbumDetailsModel(
    interactor: Bridge,
    userId: Int,
    private val albumTitle: ValueHolder<String?>,
    private val albumIds: ValueHolder<List<String>>
) : DestroyableActions() {

    init {
        // The observation is tied to this model's lifetime; listening also loads the user.
        addOnDestroyAction((interactor as BaseBridge).users.forUser(userId).listen(::updateUser))
    }

    private fun updateUser(user: User?) {
        albumTitle.value = user?.profile?.displayName?.value
        // A missing user, profile or album list gives an empty list, not null.
        albumIds.value = user?.profile?.albums?.map { it.id }.orEmpty()
    }

}
