package app.features

import app.profile3.User

class HeightTextSelector(
    private val profile: ProfileViewModel
) : (User) -> String? {
    /**
     * Formatted in the units the user chose; null when the height is unknown, which hides the row.
     */
    operator override fun invoke(user: User): String? =
        user
            .profile
            .height
            ?.let { profile.interactor.downloads.labels.getHeight(it) }
}
