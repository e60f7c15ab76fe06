/*
 * Calls the profile's onRetry, ignoring the result it is given.
 */
package app.features

class ProfileRetryAction(val profile: UserProfileViewModel) : Function1<Any?, Unit> {

    override fun invoke(o: Any?): Unit {
        this.profile.onRetry()
    }

}
