/*
 * Stores the latest user, then runs every row listener in registration order.
 */
package app.profile2

import app.profile3.User

internal class ProfileUserListener(private val fieldsFactory: ProfileFieldsFactory) : (User?) -> Unit {
    override fun invoke(user: User?) {
        fieldsFactory.currentUser = user
        fieldsFactory.listeners.forEach { it(user) }
    }
}
