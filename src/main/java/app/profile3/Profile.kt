/*
 * Holds one user's profile as a single Serializable value: identity, avatar and albums, presence,
 * coordinates and cities, physical and sexual attributes, moderated free-text sections, social
 * handles and account flags. Only albums and the six status fields (videoCall through staff) are
 * non-null. Computed getters at the end re-expose several attributes under other names without
 * storing extra state.
 */
package app.profile3

import app.destination.model.City
import app.destination.model.Destination
import app.events2.AccessStatus
import app.media.Album
import app.media.Image
import app.model.ModeratedText
import app.model.OnlineStatus
import app.model.VisibilityMode
import java.io.Serializable

/**
 * As a data class, equals, hashCode, toString and copy use only these constructor properties, so
 * the alias getters below never affect equality. Java serialization also fails at runtime if any
 * referenced object is not itself serializable.
 */
data class Profile(
    val username: String?,
    val displayName: ModeratedText?,
    val avatar: Image?,
    val albums: List<Album>,
    val onlineStatus: OnlineStatus?,
    val onlineMode: VisibilityMode?,
    val latitude: Double?,
    val longitude: Double?,
    val location: City?,
    val registrationCity: String?,
    val registrationCountry: String?,
    val headline: ModeratedText?,
    val birthDate: Int?,
    val zodiac: String?,
    val ethnicity: String?,
    val height: Int?,
    val weight: Int?,
    val bodyType: String?,
    val hairColor: String?,
    val eyeColor: String?,
    val beard: String?,
    val bodyHair: String?,
    val piercings: String?,
    val tattoos: String?,
    val identity: String?,
    val orientation: String?,
    val types: List<String>?,
    val intoTypes: List<String>?,
    val position: String?,
    val safety: List<String>?,
    val cut: String?,
    val dSize: String?,
    val fetish: List<String>?,
    val relationship: String?,
    val meetAt: List<String>?,
    val lookingFor: List<String>?,
    val whatIDo: ModeratedText?,
    val whatImLookingFor: ModeratedText?,
    val whatInterestsMe: ModeratedText?,
    val languages: List<String>?,
    val smoking: String?,
    val bnb: Boolean?,
    val bedLocation: City?,
    val destinations: List<Destination>?,
    val instagram: String?,
    val facebook: String?,
    val twitter: String?,
    val tiktok: String?,
    val videoCall: Boolean,
    val verified: Boolean,
    val verification: AccessStatus,
    val published: Boolean,
    val subscribed: Boolean,
    val staff: Boolean,
    val suspended: Boolean?,
    val registrationDate: Long?,
    val lastSeen: Long?
) : Serializable {
    /**
     * The attributes under the names of their API keys, as the enum selections read them.
     */
    val genderIdentity: String? get() = identity
    // Each alias has no backing field: it returns the current reference of its source property, so
    // it is null exactly when that property is null.
    val myTribes: List<String>? get() = types
    val iAmInto: List<String>? get() = intoTypes
    val sexPreference: String? get() = position
    val sexSafety: List<String>? get() = safety
    val sexCut: String? get() = cut
    val sexDick: String? get() = dSize
    val sexFetish: List<String>? get() = fetish
    val relationshipStatus: String? get() = relationship
    // A copy with a new meetAt automatically changes sexMeet, since nothing is cached.
    val sexMeet: List<String>? get() = meetAt
}
