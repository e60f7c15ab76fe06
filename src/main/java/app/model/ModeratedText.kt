/*
 * Pairs a text value with its moderation status; either may be null.
 */
package app.model

import app.events2.AccessStatus
import java.io.Serializable

data class ModeratedText(
    val value: String?,
    val moderation: AccessStatus?
) : Serializable
