/*
 * Builds a compact user summary: fromUser copies avatar links, names, online data and flags from a
 * User's profile and derives an age from the stored birth date.
 */
package app.profile3

import app.model.ModeratedText
import app.model.OnlineStatus
import app.model.VisibilityMode
import app.time.Timestamp
import java.io.Serializable

/**
 * Only id is required, and every other field defaults to null or false.
 */
data class SimpleUser(
    val id: Int,
    val avatar: String? = null,
    val largeAvatar: String? = null,
    val hasAvatar: Boolean = false,
    val username: String? = null,
    val displayName: ModeratedText? = null,
    val onlineState: OnlineStatus? = null,
    val onlineMode: VisibilityMode? = null,
    val age: Int? = null,
    val subscribed: Boolean = false,
    val lastSeen: Long? = null,
    val registrationDate: Long? = null,
    val verified: Boolean = false,
) : Serializable {
    /**
     * The id of the user, as lists and routes name it.
     */
    val userId: Int get() = id

    /**
     * The moderated display name wins, with username as fallback, and the result is null when both
     * are absent.
     */
    val displayedName: String? get() = displayName?.value ?: username
    companion object {
        /**
         * Relation and account are dropped; hasAvatar is true whenever an avatar object exists,
         * even if its links are null.
         */
        fun fromUser(user: User): SimpleUser {
            val profile = user.profile
            val avatar = profile.avatar
            val birthDate = profile.birthDate
            // birth date is stored as days since the epoch
            val birthTimestamp = birthDate?.let { Timestamp(it.toInt() * 86400000L) }
            val age = if (birthTimestamp == null) null
            else {
                val birthDateCal = birthTimestamp.parts()
                val currentCal = Timestamp(System.currentTimeMillis()).parts()
                var years = currentCal.year - birthDateCal.year
                // Takes off a year while this year's birthday is still ahead: born June 15, on
                // June 10 the day gap is -5, so 24 becomes 23.
                if (currentCal.month - birthDateCal.month <= 0 && !(currentCal.month - birthDateCal.month == 0 && currentCal.day - birthDateCal.day >= 0)) --years
                years
            }
            return SimpleUser(
                id = user.id,
                avatar = avatar?.thumbnail,
                largeAvatar = avatar?.preview,
                hasAvatar = avatar != null,
                username = profile.username,
                displayName = profile.displayName,
                onlineState = profile.onlineStatus,
                onlineMode = profile.onlineMode,
                age = age,
                subscribed = profile.subscribed,
                lastSeen = profile.lastSeen,
                registrationDate = profile.registrationDate,
                verified = profile.verified,
            )
        }
    }
}
