/*
 * Maps the 21 profile keys in enumFields to the user's values as lists, so single-valued and
 * multi-valued attributes are read the same way.
 */
package app.model

import app.profile3.User

object ProfileAttributes {
    val enumFields = listOf(
        "sex_cut", "beard", "body_hair", "body_type", "sex_dick", "ethnicity", "eye_color",
        "sex_fetish", "gender_identity", "hair_color", "i_am_into", "looking_for", "my_tribes",
        "sex_meet", "orientation", "piercings", "sex_preference", "relationship_status", "sex_safety",
        "smoking", "tattoos"
    )

    /**
     * Wraps the whole string as one element without splitting it: "a,b" gives ["a,b"], and null
     * gives an empty list.
     */
    fun String?.parseList() = this?.let { listOf(it) } ?: emptyList()

    /**
     * Single-valued profile fields go through parseList, and list fields pass through unchanged,
     * with null becoming empty. Every key in enumFields has a branch, and any other key throws
     * IllegalStateException via error.
     */
    fun valuesFor(key: String, user: User) = when(key) {
        "tattoos" -> user.profile.tattoos.parseList()
        "piercings" -> user.profile.piercings.parseList()
        "hair_color" -> user.profile.hairColor.parseList()
        "eye_color" -> user.profile.eyeColor.parseList()
        "ethnicity" -> user.profile.ethnicity.parseList()
        "gender_identity" -> user.profile.genderIdentity.parseList()
        "orientation" -> user.profile.orientation.parseList()
        "smoking" -> user.profile.smoking.parseList()
        "relationship_status" -> user.profile.relationshipStatus.parseList()
        "body_type" -> user.profile.bodyType.parseList()
        "body_hair" -> user.profile.bodyHair.parseList()
        "beard" -> user.profile.beard.parseList()
        "sex_dick" -> user.profile.sexDick.parseList()
        "sex_cut" -> user.profile.sexCut.parseList()
        "sex_preference" -> user.profile.sexPreference.parseList()
        "sex_meet" -> user.profile.sexMeet ?: emptyList()
        "i_am_into" -> user.profile.iAmInto ?: emptyList()
        "sex_safety" -> user.profile.sexSafety ?: emptyList()
        "sex_fetish" -> user.profile.sexFetish ?: emptyList()
        "looking_for" -> user.profile.lookingFor ?: emptyList()
        "my_tribes" -> user.profile.myTribes ?: emptyList()
        else -> error("Cannot parse $key as enum list from user model.")
    }
}
