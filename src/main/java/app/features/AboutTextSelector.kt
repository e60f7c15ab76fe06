/*
 * Returns the user's profile headline value, or null if absent.
 */
package app.features

import app.profile3.User

object AboutTextSelector : (User) -> String? {
    operator override fun invoke(user: User): String? =
        user
            .profile
            .headline
            ?.value
}
