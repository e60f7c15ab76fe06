/*
 * Resolves a user's profile itemId to a catalog dictionary entry. When itemId is null it returns
 * null without touching the interactor; otherwise the id goes through toInt() and is passed to
 * itemFor.
 */
package app.features

import app.profile3.User

class ItemIdLookup(val owner: ProfileViewModel) : (User) -> Any? {
    override fun invoke(p1: User): Any? {
        return p1.profile.itemId?.let { needle ->
            owner.interactor.catalog().dictionary().itemFor(needle.toInt())
        }
    }
}
