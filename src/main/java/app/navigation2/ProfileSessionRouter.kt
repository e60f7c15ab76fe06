/*
 * When the session has a user id, it opens the profile view for the stored album name. Without a
 * user id, it opens LoginDestinationTwo instead.
 */
package app.navigation2

import app.navigation.BootstrapActivity
import datamodels.Session
import runtime.base.Lambda

internal class ProfileSessionRouter(
    private val albumName: String,
    private val activity: BootstrapActivity
) : Lambda<Unit>(1), (Session) -> Unit {

    override fun invoke(session: Session) {
        if (session.userId != null) {
            ProfileViewDestination(albumName).launch(activity)
            return
        }

        LoginDestinationTwo.launch(activity)
    }
}
