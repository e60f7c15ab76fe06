/*
 * Shows the language name for the user's account lang, or null when the account or its lang is
 * missing.
 */
package app.features

import app.profile3.User

class LocationTextSelector(
    private val profile: ProfileViewModel
) : (User) -> String? {
    operator override fun invoke(user: User): String? =
        user
            .account
            ?.lang
            ?.let { profile.interactor.downloads.formatter.languageName(it) }
}
