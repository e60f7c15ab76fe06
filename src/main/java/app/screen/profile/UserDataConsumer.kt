/*
 * Success callback that writes a fetched user into the cache entry for its user id, doing nothing
 * when the cache gives no handle.
 */
package app.screen.profile

import app.profile3.User

class UserDataConsumer(
        val activity: ProfileViewActivity,
        val userId: Int
    ) : Function1<User, Unit> {

    override fun invoke(userData: User) {
        activity.bridge.cache.users().entry(userId).handle()?.setValue(userData)
    }
}
