/*
 * Serializable avatar status: whether an upload is required, with optional photo and id.
 */
package app.account

import java.io.Serializable

data class AvatarState(
    val uploadRequired: Boolean,
    val photo: String? = null,
    val avatarId: String? = null
) : Serializable
