package headline

import app.model.ModeratedText
import app.profile3.User

/**
 * Puts the new headline into the stored profile while it is being saved; a null headline clears
 * it. Its moderation state is kept until the server answers.
 */
class HeadlineSavedCallback(private val headline: String?) : (User) -> User? {
    /**
     * Without a stored headline, the new one starts with a null moderation state. Otherwise only
     * its value changes and the stored state is kept.
     */
    override fun invoke(user: User): User? = user.copy(
        profile = user.profile.copy(
            headline = user.profile.headline?.copy(value = headline) ?: ModeratedText(headline, null)
        )
    )
}
