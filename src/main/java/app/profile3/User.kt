package app.profile3

import java.io.Serializable

/**
 * The relation and account can be null, so callers must not expect either to be present.
 */
data class User(
        val id: Int,
        val profile: Profile,
        val relation: Relation?,
        val account: Account?,
) : Serializable {
    /**
     * The id of the user, as lists and routes name it.
     */
    val userId: Int get() = id
}
