/*
 * Resolves a user's profile nameId through the catalog dictionary's nameFor. A null nameId returns
 * null at once, and any other value is converted with toInt() first.
 */
package app.features

import app.profile3.User

class ItemNameLookup(val owner: ProfileViewModel) : (User) -> Any? {
    override fun invoke(p1: User): Any? {
        return p1.profile.nameId?.let { needle ->
            owner.interactor.catalog().dictionary().nameFor(needle.toInt())
        }
    }
}
