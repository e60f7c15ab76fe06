package app.profile2

import app.profile3.User

/**
 * Puts the new birth date, in days since the epoch, into the stored profile while it is saved.
 */
internal class BirthdateCallback(private val date: Int?) : (User) -> User? {
    /**
     * A null date clears the stored birth date. A user always comes back, never null.
     */
    override fun invoke(user: User): User? = user.copy(profile = user.profile.copy(birthDate = date))
}
