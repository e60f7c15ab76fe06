/*
 * Serializable state for stepping through profile properties, holding a stage and the current
 * property. By default the stage is Finished and the property is the first declared constant,
 * BodyType. Each property maps to a display string resource through title() and to a fixed key
 * string through apiKey(). Both are exhaustive whens without an else branch, so adding a constant
 * fails to compile until both functions cover it.
 */
package app.account

import androidx.annotation.StringRes
import java.io.Serializable
import love.magicmirror.R

data class ProfileInitState(
    val stage: Stage = Stage.Finished,
    val property: ProfileProperty = ProfileProperty.values().first()
) : Serializable {

    /**
     * Three named steps; nothing in this class enforces the order in which the stage moves between
     * them.
     */
    enum class Stage {
        Init, InProgress, Finished
    }

    /**
     * Declaration order sets the default property and the order values() returns. The blank lines
     * only group constants and do not affect that order.
     */
    enum class ProfileProperty {

        BodyType,
        Beard,
        BodyHair,
        HairColor,
        EyeColor,
        Ethnicity,
        Tattoos,
        Piercings,
        Height,
        Weight,

        MyType,
        IntoType,
        GenderIdentity,
        Orientation,
        Position,
        Fetish,
        DSize,
        Cut,

        Relationship,
        LookingFor,

        MeetAt,
        Safety,

        Smoking,
        Languages,
        Headline;

        @StringRes
        fun title(): Int {
            return when (this) {
                BodyType -> R.string.profile_body_type
                Beard -> R.string.profile_beard
                BodyHair -> R.string.profile_body_hair
                HairColor -> R.string.profile_hair_color
                EyeColor -> R.string.profile_eye_color
                Ethnicity -> R.string.profile_ethnicity
                Tattoos -> R.string.profile_tattoos
                Piercings -> R.string.profile_piercings
                Height -> R.string.profile_height
                Weight -> R.string.profile_weight

                MyType -> R.string.profile_type
                IntoType -> R.string.profile_into
                GenderIdentity -> R.string.profile_gender
                Orientation -> R.string.profile_orientation
                Position -> R.string.profile_position
                Fetish -> R.string.profile_fetish
                DSize -> R.string.profile_dsize
                Cut -> R.string.profile_cut

                Relationship -> R.string.profile_relationship
                LookingFor -> R.string.profile_looking_for

                MeetAt -> R.string.profile_meet_at
                Safety -> R.string.profile_safety

                Smoking -> R.string.profile_smoking
                Languages -> R.string.profile_languages
                Headline -> R.string.profile_headline
            }
        }

        /**
         * Returns the snake-case key for this property. Several keys differ from the constant
         * names, for example Position gives "sex_preference" and MyType gives "my_tribes", so the
         * key cannot be derived from name().
         */
        fun apiKey(): String {
            return when (this) {
                BodyType -> "body_type"
                Beard -> "beard"
                BodyHair -> "body_hair"
                HairColor -> "hair_color"
                EyeColor -> "eye_color"
                Ethnicity -> "ethnicity"
                Tattoos -> "tattoos"
                Piercings -> "piercings"
                Height -> "height"
                Weight -> "weight"

                MyType -> "my_tribes"
                IntoType -> "i_am_into"
                GenderIdentity -> "gender_identity"
                Orientation -> "orientation"
                Position -> "sex_preference"
                Fetish -> "sex_fetish"
                DSize -> "sex_dick"
                Cut -> "sex_cut"

                Relationship -> "relationship_status"
                LookingFor -> "looking_for"

                MeetAt -> "sex_meet"
                Safety -> "sex_safety"

                Smoking -> "smoking"
                Languages -> "languages"
                Headline -> "headline"
            }
        }
    }
}
