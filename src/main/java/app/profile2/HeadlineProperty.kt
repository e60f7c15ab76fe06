/*
 * Gives the text value of the user's headline, or null when the profile has no headline.
 */
package app.profile2

import app.profile3.User

internal object HeadlineProperty : (User) -> String? {
    override fun invoke(user: User) : String? {
        return user.profile.headline?.value
    }
}
