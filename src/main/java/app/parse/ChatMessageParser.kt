/*
 * Builds a ChatMessageEvent from one chat message in JSON. It reads the id, type, creation time,
 * status and direction, then the sending user and either text or image content, plus an optional
 * reply that is parsed as another ChatMessageEvent. Only the Sent and Received directions produce
 * a message; Both is rejected.
 */
package app.parse

import app.events2.Direction
import app.events2.Event.ChatMessageEvent
import app.events2.Event.ChatMessageEvent.MessageContent
import app.events2.Event.ChatMessageEvent.MessageContent.ImageContent
import app.events2.Event.ChatMessageEvent.MessageContent.TextContent
import app.events2.Event.ChatMessageEvent.MessageStatus
import app.logging.Logger
import app.media.Image
import app.profile3.SimpleUser
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import readers.readObject
import types.TypeToken

class ChatMessageParser(
    private val context: q_2,
) : JsonAdapter<ChatMessageEvent>(context, TypeToken(ChatMessageEvent::class.java)) {
    override fun parse(json: JsonFieldReader): ChatMessageEvent {
        val id = json.requireString("id")
        val type = json.requireString("type")
        // Takes created first, then created_at, and stamps the current time when neither is
        // present, so created is never null.
        val created = run {
            val parsedUnixTime = json.optMillis("created")
            parsedUnixTime
                ?: return@run json.optMillis("created_at")
                ?: System.currentTimeMillis()
        }
        // An absent status counts as Sent; an unknown one is logged as an error and also becomes
        // Sent, so a bad status never stops parsing.
        val status = when(json.optString("status")) {
            "delivered" -> MessageStatus.Delivered
            "read" -> MessageStatus.Read
            "sent" -> MessageStatus.Sent
            "error" -> MessageStatus.Error
            "created" -> MessageStatus.Created
            null -> MessageStatus.Sent
            else -> {
                (context.c as Logger).error("Invalid chat message status: ${json.optString("status")}")
                MessageStatus.Sent
            }
        }
        val direction = json.requireEnum("direction", Direction::class.java)
        val user: SimpleUser
        val content: MessageContent
        // user and content are assigned only inside this branch, which Kotlin allows because each
        // is set exactly once before use.
        return when(direction) {
            Direction.Sent, Direction.Received -> {
                user = readObject(SimpleUser::class.java, json, "user")
                val eventId = json.optString("event_id")
                // The type string read earlier is only checked here, after direction. Text needs a
                // required text field, image needs an image object, and anything else fails on
                // type.
                content = when(type) {
                    "text" -> TextContent(text = json.requireString("text"))
                    "image" -> ImageContent(readObject(Image::class.java, json, "image"))
                    else -> json.failInvalidType("type")
                }
                val replyeTo = json.optObject("reply_to", TypeToken(ChatMessageEvent::class.java))
                ChatMessageEvent(id, user, direction, content, status, created, eventId, replyeTo)
            }
            Direction.Both -> json.failInvalidType("direction")
        }
    }
}
