/*
 * Username row label; null passes through with no not-set fallback.
 */
package app.profile2

import app.profile3.User

internal object UsernameGetter : (User) -> String? {
    override fun invoke(user: User) = user.profile.username
}
