/*
 * Formats a user's profile birth date into display text with the birthdate formatter that the
 * profile view model supplies.
 */
package app.features

import app.profile3.User

class BirthdateTextSelector(
    private val profile: ProfileViewModel
) : (User) -> String? {
    operator override fun invoke(user: User): String? =
        profile
            .birthdateFormatter(
                user
                    .profile
                    .birthDate
            )
}
