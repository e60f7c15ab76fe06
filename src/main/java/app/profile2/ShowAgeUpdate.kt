/*
 * Returns a copy of the user whose account has showAge set to the given value; a user without an
 * account is copied with its account still null.
 */
package app.profile2

import app.profile3.User

class ShowAgeUpdate(private val show : Boolean) : (User) -> User {
    override fun invoke(user: User): User {
        val account = user.account
        return user.copy(account = account?.copy(showAge = show))
    }
}
