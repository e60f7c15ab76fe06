/*
 * Defines how a Listener is attached to incoming events: listen registers it and returns a
 * function that detaches it, and add is only an alias for listen. Listener has one callback per
 * event type, and MessageRouter decides which one runs for each decoded event.
 */
package app.messaging

import app.events2.Event.AlbumAccessEvent
import app.events2.Event.AlbumRequestEvent
import app.events2.Event.AvatarModerationEvent
import app.events2.Event.ChatMessageEvent
import app.events2.Event.EmailVerifiedEvent
import app.events2.Event.ImageModerationEvent
import app.events2.Event.LikeEvent
import app.events2.Event.MatchEvent
import app.events2.Event.MessageDeleteEvent
import app.events2.Event.MessageStatusEvent
import app.events2.Event.ProfileVerificationEvent
import app.events2.Event.ReportEvent
import app.events2.Event.TypingEvent
import app.events2.Event.UnknownEvent
import app.events2.Event.VisitorEvent

interface MessageListener {

    /**
     * Binds the listener to the service and returns a destructor
     * that is supposed to be called to unbind it
     */
    fun listen(listener: Listener): () -> Unit

    /**
     * Same as [listen].
     */
    fun add(listener: Listener): () -> Unit = listen(listener)

    /**
     * Implementations must handle all fifteen callbacks; MessageRouter calls at most one of them
     * per incoming event, and none for payloads it cannot parse.
     */
    interface Listener {
        fun onChatMessage(event: ChatMessageEvent)
        fun onLike(event: LikeEvent)
        fun onAlbumAccess(event: AlbumAccessEvent)
        fun onVisitor(event: VisitorEvent)
        fun onAlbumRequest(event: AlbumRequestEvent)
        fun onTyping(event: TypingEvent)
        // Called for events decoded as UnknownEvent, not for JSON that fails to parse.
        fun onUnknown(event: UnknownEvent)
        fun onMessageStatus(event: MessageStatusEvent)
        fun onImageModeration(event: ImageModerationEvent)
        fun onMessageDelete(event: MessageDeleteEvent)
        fun onEmailVerified(event: EmailVerifiedEvent)
        fun onAvatarModeration(event: AvatarModerationEvent)
        fun onProfileVerification(event: ProfileVerificationEvent)
        fun onMatch(event: MatchEvent)
        fun onReport(event: ReportEvent)
    }
}
