/*
 * Defines the serializable event model used across the app: every event has an `id` and a `time`,
 * and concrete data classes cover verification, moderation, chat, typing, visitor, like, match and
 * album events. Events that carry a nullable report id and a newness flag implement the sealed
 * `ReportedEvent`, which joins `HasReport` and `Event`. Those that also name another user
 * implement `HasUser`. Chat state changes are separate events that refer to a message by
 * `messageId` and to a user by a numeric `userId`.
 */
package app.events2

import app.media.Image
import app.profile3.SimpleUser
import java.io.Serializable

/**
 * Because `Event` extends `Serializable`, Java serialization of any event also serializes its held
 * values, such as `SimpleUser`, `Image` and `AccessStatus`, and throws `NotSerializableException`
 * if any of them is not serializable.
 */
interface Event : Serializable {

    val id: String
    val time: Long

    /**
     * `isNew()` returns the `new` constructor flag, so code that only sees `HasReport` can still
     * read it.
     */
    data class EmailVerifiedEvent(
        override val id: String,
        override val reportId: String?,
        override val time: Long,
        val new: Boolean,
        val email: String
    ) : Event, ReportedEvent {
        override fun isNew(): Boolean {
            return new
        }
    }

    /**
     * It has no report id or newness flag, so it is not a `ReportedEvent`.
     */
    data class ProfileVerificationEvent(
        override val id: String,
        override val time: Long,
        val state: AccessStatus,
        val thumbnail: String?
    ) : Event

    data class AvatarModerationEvent(
        override val id: String,
        override val reportId: String?,
        override val time: Long,
        val new: Boolean,
        val imageId: String,
        val thumbnail: String?,
        val state: AccessStatus
    ) : Event, ReportedEvent {
        override fun isNew(): Boolean {
            return new
        }
    }

    /**
     * `status` defaults to `Created` and `new` to false. `replyTo` nests another message, so
     * equality, hashing and serialization follow the whole reply chain. `reportId` here overrides
     * nothing, so this class is not a `ReportedEvent`.
     */
    data class ChatMessageEvent(
        override val id: String,
        val user: SimpleUser,
        val direction: Direction,
        val content: MessageContent,
        val status: ChatMessageEvent.MessageStatus = ChatMessageEvent.MessageStatus.Created,
        override val time: Long,
        val reportId: String?,
        val replyTo: ChatMessageEvent?,
        val new: Boolean = false
    ) : Event {

        /**
         * Since the content type is sealed, a `when` over text and image content is exhaustive
         * without an `else`.
         */
        sealed class MessageContent {
            data class TextContent(val text: String) : MessageContent()
            data class ImageContent(val image: Image) : MessageContent()
        }

        /**
         * Ordinals follow declaration order, so reordering these entries changes `ordinal` and
         * `compareTo` results.
         */
        enum class MessageStatus {
            Created,
            Error,
            Sent,
            Delivered,
            Read
        }

    }

    data class UnknownEvent(
        override val id: String,
        override val time: Long
    ) : Event

    data class ImageModerationEvent(
        override val id: String,
        override val reportId: String?,
        override val time: Long,
        val new: Boolean,
        val imageId: String,
        val thumbnail: String?,
        val albumId: String,
        val state: AccessStatus
    ) : Event, ReportedEvent {
        override fun isNew(): Boolean {
            return new
        }
    }

    /**
     * Unlike `HasReport`, `reportId` here is non-null, and this interface is unrelated to
     * `ReportedEvent`.
     */
    interface ReportEvent : Event {

        val user: SimpleUser
        val reportId: String

    }

    /**
     * These report classes are plain classes, not data classes, so `equals` and `hashCode` compare
     * identity: two instances with identical fields are unequal.
     */
    class ReportEventOne(
        override val id: String,
        override val reportId: String,
        override val user: SimpleUser,
        override val time: Long
    ) : ReportEvent

    class ReportEventTwo(
        override val id: String,
        override val reportId: String,
        override val user: SimpleUser,
        override val time: Long
    ) : ReportEvent

    class ReportEventThree(
        override val id: String,
        override val reportId: String,
        override val user: SimpleUser,
        override val time: Long
    ) : ReportEvent

    class ThumbnailReportEvent(
        override val id: String,
        override val reportId: String,
        override val user: SimpleUser,
        val thumbnail: String?,
        override val time: Long
    ) : ReportEvent


    interface HasUser {
        val user: SimpleUser
    }

    data class MessageDeleteEvent(
        override val id: String,
        val userId: Int,
        val messageId: String,
        override val time: Long
    ) : Event

    /**
     * `messageId` is nullable here, while `MessageDeleteEvent` requires one.
     */
    data class MessageStatusEvent(
        override val id: String,
        val userId: Int,
        val messageId: String?,
        val status: ChatMessageEvent.MessageStatus,
        override val time: Long
    ) : Event

    data class TypingEvent(
        override val id: String,
        val userId: Int,
        val typing: Boolean,
        override val time: Long
    ) : Event

    interface HasReport {
        fun isNew(): Boolean
        val reportId: String?
    }

    data class VisitorEvent(
        override val id: String,
        override val reportId: String?,
        override val time: Long,
        val new: Boolean,
        override val user: SimpleUser
    ) : Event,
        HasUser, ReportedEvent {
        override fun isNew(): Boolean {
            return new
        }
    }

    /**
     * Being sealed, its direct implementers must sit in this package and module, so a `when` over
     * `ReportedEvent` can be exhaustive.
     */
    sealed interface ReportedEvent : HasReport, Event

    data class LikeEvent(
        override val id: String,
        override val reportId: String?,
        override val time: Long,
        val new: Boolean,
        override val user: SimpleUser
    ) : Event,
        HasUser, ReportedEvent {
        override fun isNew(): Boolean {
            return new
        }
    }

    data class MatchEvent(
        override val id: String,
        override val reportId: String?,
        override val time: Long,
        val new: Boolean,
        override val user: SimpleUser
    ) : Event,
        HasUser, ReportedEvent {
        override fun isNew(): Boolean {
            return new
        }
    }

    data class AlbumRequestEvent(
        override val id: String,
        override val reportId: String?,
        override val time: Long,
        val new: Boolean,
        override val user: SimpleUser,
        val albumId: String,
        val albumName: String
    ) : Event,
        HasUser, ReportedEvent {
        override fun isNew(): Boolean {
            return new
        }
    }

    /**
     * This matches `AlbumRequestEvent` plus an `AccessStatus`. Because both are data classes,
     * equal fields give equal events.
     */
    data class AlbumAccessEvent(
        override val id: String,
        override val reportId: String?,
        override val time: Long,
        val new: Boolean,
        override val user: SimpleUser,
        val albumId: String,
        val albumName: String,
        val state: AccessStatus
    ) : Event,
        HasUser, ReportedEvent {
        override fun isNew(): Boolean {
            return new
        }
    }
}
