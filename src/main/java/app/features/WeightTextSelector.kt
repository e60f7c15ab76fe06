package app.features

import app.profile3.User

class WeightTextSelector(
    private val profile: ProfileViewModel
) : (User) -> String? {
    /**
     * Formatted in the units the user chose; null when the weight is unknown, which hides the row.
     */
    operator override fun invoke(user: User): String? =
        user
            .profile
            .weight
            ?.let { profile.interactor.downloads.labels.getWeight(it) }
}
