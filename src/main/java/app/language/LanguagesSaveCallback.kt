package app.language

import app.profile3.User

/**
 * Puts the chosen language codes into the stored profile while they are being saved.
 */
class LanguagesSaveCallback(private val codes: List<String>) : (User) -> User? {
    /**
     * This never returns null; every other profile field is kept as is.
     */
    override fun invoke(user: User): User? = user.copy(profile = user.profile.copy(languages = codes))
}
