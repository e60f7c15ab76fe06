package app.features

class UnfavouriteActionBinding(private val profile: UserProfileViewModel) : () -> Unit {
    /**
     * Logs the request, then runs it; on success onBack plays the unfavourite feedback.
     */
    override fun invoke() {
        this.profile.interactor.tracker.info("Unfavourite user ${this.profile.userId}")
        this.profile.interactor.settings.unfavourite(this.profile.userId).onSuccess { this.profile.onBack() }.execute()
    }
}
