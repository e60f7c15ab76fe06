/*
 * Forwards each Features update, with the stored User, to the presenter's updateProfile.
 */
package app.profile

import app.config.Features
import app.profile3.User

internal class FeaturesListener(
    private val owner: ProfilePresenter,
    private val store: User
) : (Features) -> Unit {
    override operator fun invoke(features: Features) = owner.run {
        updateProfile(store, features)
    }
}
