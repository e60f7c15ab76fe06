/*
 * Opens the profile of the user on each selected album access item, and stores the observation as
 * a destroy action so it is released on destroy.
 */
package app.albums

import app.binding.Bindable
import app.events2.AlbumAccess
import app.host.Bridge
import app.navigation2.ProfileViewDestination
import app.ui.fragment.DestroyableActions

internal class AlbumAccessItemsViewModel constructor(interactor: Bridge, itemClick: Bindable<AlbumAccess>) : DestroyableActions() {

    init {
        addOnDestroyAction(itemClick.observe {
            //Display the User profile
            interactor.downloads.navigate(ProfileViewDestination(it.user.userId))
        })
    }

}
