/*
 * Turns JSON objects from every subscription into typed events and dispatches each one to the
 * matching Listener callback. One parser, built with the given adapter, is shared by all
 * subscriptions, and listen returns a single function that cancels every observation it made.
 */
package app.messaging

import app.binding.Bindable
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
import app.json.JsonAdapter
import app.json.JsonBuilder
import app.json3.JsonException
import app.json.JsonParser
import org.json.JSONObject as SubscriptionEvent

class MessageRouter(
    adapter: JsonAdapter,
    vararg val subscriptions: Bindable<SubscriptionEvent>
) : MessageListener {

    private val json: JsonParser = JsonBuilder().apply {
        adapters.add(adapter)
    }.build()

    override fun listen(listener: MessageListener.Listener): () -> Unit =
        subscriptions.map { bindable ->
            bindable.observe { event ->
                val proto: Event? = try {
                    // Each object is serialized back to a string and parsed as the Event base
                    // type; the concrete subtype of the result selects the branch below.
                    json.parse(event.toString(), Event::class.java)
                } catch (e: JsonException) {
                    // Only JsonException is caught. A malformed payload becomes null and is
                    // dropped, while any other exception leaves the observer callback.
                    null
                }
                // A null result, or an Event subtype not listed here, matches no branch, so no
                // callback runs.
                when (proto) {
                    is ChatMessageEvent -> listener.onChatMessage(proto)
                    is LikeEvent -> listener.onLike(proto)
                    is AlbumAccessEvent -> listener.onAlbumAccess(proto)
                    is ImageModerationEvent -> listener.onImageModeration(proto)
                    is AvatarModerationEvent -> listener.onAvatarModeration(proto)
                    is VisitorEvent -> listener.onVisitor(proto)
                    is MatchEvent -> listener.onMatch(proto)
                    is AlbumRequestEvent -> listener.onAlbumRequest(proto)
                    is MessageStatusEvent -> listener.onMessageStatus(proto)
                    is MessageDeleteEvent -> listener.onMessageDelete(proto)
                    is EmailVerifiedEvent -> listener.onEmailVerified(proto)
                    is ProfileVerificationEvent -> listener.onProfileVerification(proto)
                    is ReportEvent -> listener.onReport(proto)
                    is TypingEvent -> listener.onTyping(proto)
                    is UnknownEvent -> listener.onUnknown(proto)
                }
            }
        }.let { cancels ->
            {
                // Runs each subscription's cancel, so one call detaches the listener from all
                // sources.
                cancels.forEach { it() }
            }
        }
}
