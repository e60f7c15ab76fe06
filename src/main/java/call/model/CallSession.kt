/*
 * Immutable model of one call: the caller, the invited participants, audio or video, the current
 * state, optional created, answered and ended timestamps, and optional Agora credentials. Nested
 * enums give each state, end reason and call type a lowercase string key through Keyed. toString
 * renders a one-line summary of the state, type, names and id.
 */
package call.model

import app.profile3.SimpleUser
import app.result.Keyed
import java.io.Serializable

/**
 * Call Session model.
 *
 * @property id Call session id
 * @property caller Caller
 * @property participants Callee(s)
 * @property isVideo is Video call
 * @property type Call Type
 * @property state Call State
 */
data class CallSession(
    val id: String,
    val caller: SimpleUser,
    val participants: List<SimpleUser>,
    val isVideo: Boolean,
    val type: CallType,
    val state: CallState,
    @JvmField val createdAt: Long?,
    @JvmField val answeredAt: Long?,
    val endedAt: Long?,
    val credentials: Agora?
) {
    /**
     * Channel and token used to join the call; both may be null, and the class is Serializable.
     */
    data class Agora(val channel: String?, val token: String?) : Serializable
    enum class CallState(override val key: String) : Keyed {
        Waiting("waiting"),
        Ringing("ringing"),
        Canceled("canceled"),
        Rejected("rejected"),
        Active("active"),
        Ended("ended")
    }

    /**
     * DoNotDisturb maps to the key "dont_disturb", so keys cannot be derived from enum names.
     */
    enum class EndReason(override val key: String) : Keyed {
        Busy("busy"),
        DoNotDisturb("dont_disturb"),
        Rejected("rejected"),
        Canceled("canceled"),
        Ended("ended"),
        Technical("technical")
    }

    enum class CallType(override val key: String) : Keyed {
        Audio("audio"),
        Video("video")
    }

    /**
     * Renders state and lowercased type first, for example "Ringing audio call from A to B, C".
     * Participants without a displayedName fall back to userId.
     */
    override fun toString(): String =
        "${state.name} ${type.name.lowercase()} call from ${caller.displayedName} to ${
            participants.joinToString(", ") {
                it.displayedName ?: it.userId.toString()
            }
        }), id: $id"
}
