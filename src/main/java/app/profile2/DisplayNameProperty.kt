/*
 * Returns the user's profile birth date as text, formatted by the owner's dateFormatter.
 */
package app.profile2

import app.profile3.User

internal class DisplayNameProperty(private val owner: ProfileFieldsFactory) : (User) -> String? {
    override fun invoke(user: User): String? {
        return owner.dateFormatter(user.profile.birthDate)
    }
}
