/*
 * Logs and sends a favourite request for the profile's user, calling the profile's onRetry on
 * success.
 */
package app.features

class FavouriteActionReference(private val profile: UserProfileViewModel) : () -> Unit {

    override fun invoke() {
        this.profile.interactor.tracker.info("Favourite user ${this.profile.userId}")
        this.profile.interactor.settings.favourite(this.profile.userId).onSuccess(ProfileRetryAction(this.profile)).execute()
    }

}
