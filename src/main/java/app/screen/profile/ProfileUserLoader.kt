/*
 * Success callback for a user fetch: stores the fetched user in the cache entry for its user id,
 * passing a ProfileReloader along with it.
 */
package app.screen.profile

import app.profile3.User

class ProfileUserLoader(
        val activity: ProfileViewActivity,
        val userId: Int,
        val replace: Boolean
    ) : Function1<User, Unit> {

    override fun invoke(userData: User) {
        activity.bridge.cache.users().entry(userId).handle()?.setValue(userData, ProfileReloader(activity, userId, replace))
    }
}
