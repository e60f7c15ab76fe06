/*
 * Joins the display names of a user's profile languages with a middle-dot separator.
 */
package app.features

import app.profile3.User

class InterestsTextSelector(
    private val profile: ProfileViewModel
) : (User) -> String? {
    operator override fun invoke(user: User): String? =
        (user.profile.languages)?.mapNotNull {
            profile
                .interactor
                .downloads
                .formatter
                .languageName(it)
        }?.takeIf {
            // Languages that languageName maps to null are skipped; a null list, or one left
            // empty, yields null instead of an empty string.
            it.isNotEmpty()
        }?.joinToString(separator = "  \u00b7\u00a0\u00a0")
}
