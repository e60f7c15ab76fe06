package app.profile.request

import app.di.AppComponents
import app.events2.Direction
import app.events2.Event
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
import app.logging.Logger
import call.model.CallSession.EndReason

/**
 * Turns the events of the socket and of push into the app's state: chat messages go to their
 * conversation and its summary, interactions to the event list, call events to the call player,
 * and each one the user should hear of to a system notification.
 */
class RequestListener(
    val owner: AppComponents,
    private val logger: Logger
) : app.messaging.MessageListener.Listener {

    private val notifier = owner.notifier
    private val state = owner.state

    override fun onChatMessage(event: ChatMessageEvent) {
        val userId = event.user.userId
        logger.debug("Chat message ${event.id} from $userId.")
        // The message goes into the conversation's pages even when the user sent it from another
        // device.
        state.pageCache(userId).getEditor().dropRow(event)
        // The conversation's summary row is updated too, built from the same event.
        state.records.getEditor().run { observeEntry(userId) { dropRow(EntryRequestFactory(event)(it)) } }
        // The user's own messages, sent from another device, are not announced.
        if (event.direction == Direction.Received) {
            // The new event counts load without the cache, so they include this message.
            state.newEvents.refresh(useCache = false) {}
            notifier.showMessage(event)
        }
    }

    override fun onLike(event: LikeEvent) {
        addEvent(event)
        notifier.showLikeNotice(event.user)
    }

    override fun onMatch(event: MatchEvent) {
        addEvent(event)
        // A match is announced with the same notice as a like.
        notifier.showLikeNotice(event.user)
    }

    override fun onVisitor(event: VisitorEvent) {
        addEvent(event)
        notifier.showVisitor(event.user)
    }

    override fun onAlbumRequest(event: AlbumRequestEvent) {
        addEvent(event)
        notifier.showAlbumRequest(event.user, event.albumId, event.albumName)
    }

    override fun onAlbumAccess(event: AlbumAccessEvent) {
        addEvent(event)
        notifier.showAlbumAccessRequest(event.user, event.albumId, event.albumName, event.state)
    }

    override fun onImageModeration(event: ImageModerationEvent) {
        addEvent(event)
        notifier.showAlbumImageModeration(event.imageId, event.albumId, event.thumbnail.orEmpty(), event.state)
    }

    override fun onAvatarModeration(event: AvatarModerationEvent) {
        addEvent(event)
        notifier.showImageModeration(event.imageId, event.thumbnail.orEmpty(), event.state)
    }

    override fun onProfileVerification(event: ProfileVerificationEvent) {
        addEvent(event)
        notifier.showVerificationResult(event.thumbnail.orEmpty(), event.state)
    }

    override fun onEmailVerified(event: EmailVerifiedEvent) {
        addEvent(event)
        notifier.showEmailVerified(event.email)
    }

    /**
     * Without a message id the status holds for every message sent to that user up to the event's
     * time.
     */
    override fun onMessageStatus(event: MessageStatusEvent) {
        val editor = state.pageCache(event.userId).getEditor()
        val messageId = event.messageId
        if (messageId != null) {
            // Only that message changes; others keep their status.
            editor.updateEntry(messageId, { it.copy(status = event.status) })
        } else {
            // Received messages and those sent after the event's time keep their status.
            editor.updateAll({ message ->
                if (message.direction == Direction.Sent && message.time <= event.time) {
                    message.copy(status = event.status)
                } else {
                    message
                }
            }, {})
        }
    }

    override fun onMessageDelete(event: MessageDeleteEvent) {
        state.pageCache(event.userId).getEditor().removeEntry(event.messageId)
    }

    override fun onTyping(event: TypingEvent) {
        // The typing flag goes out keyed by user, with no change to stored messages.
        state.statusFlow.acceptPair(event.userId, event.typing)
    }

    /**
     * Call events go to the call player, when the call feature is on: a new call, the callee's
     * phone ringing, someone joining and someone leaving.
     */
    override fun onReport(event: ReportEvent) {
        // The manager may be null whenever calls are disabled; such events are only logged.
        owner.calls.withManager { player ->
            if (player == null) {
                logger.verbose("Call event ignored, calls are disabled: ${event.id}")
                return@withManager
            }
            when (event) {
                is Event.ReportEventOne -> player.release(event)
                is Event.ReportEventTwo -> player.deleteItem(event.reportId, event.user.userId)
                is Event.ReportEventThree -> player.setLabel(event.reportId, event.user.userId)
                is Event.ThumbnailReportEvent -> player.insertItem(
                    event.reportId,
                    event.user.userId,
                    EndReason.values().firstOrNull { it.key == event.thumbnail } ?: EndReason.Ended
                )
                else -> logger.warn("Unknown call event received: ${event.id}")
            }
        }
    }

    override fun onUnknown(event: UnknownEvent) {
        // Dropped after logging; nothing is stored or shown.
        logger.warn("Unknown event received: ${event.id}")
    }

    private fun addEvent(event: Event) {
        // Every interaction lands in the event list before its notice is shown.
        state.events.getEditor().dropRow(event)
        // The counts of new events load again.
        state.newEvents.refresh(useCache = false) {}
    }
}
