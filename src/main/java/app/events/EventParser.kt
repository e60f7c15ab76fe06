/*
 * Turns one JSON event payload into a typed Event, chosen by its "type" string. fromReader reads
 * the root id, type, timestamp and "new" flag, then most branches read the nested "data" object
 * and build their event from it. Chat messages go through parseMessage, which calls itself for a
 * quoted reply. getCreatedTime supplies timestamps for both the root and nested objects.
 */
package app.events

import app.events2.AccessStatus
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
import app.media.Image
import app.profile3.SimpleUser
import chat.IdFactory
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import types.TypeToken

class EventParser(context: q_2): JsonAdapter<Event>(context, TypeToken(Event::class.java)) {

	/**
	 * Only "id" and "type" are required at the root. Other root values read here have fallbacks,
	 * so failures come from each branch's own require* calls.
	 */
	override fun fromReader(json: JsonFieldReader): Event {
		val eventId = json.requireString("id")
		val eventType = json.requireString("type")
		// With no created, created_at or time field, the event takes the device clock at the
		// moment of parsing.
		val createdTime = getCreatedTime(json) ?: System.currentTimeMillis()
		// An absent "new" counts as false, which also stops the event-id lookup below from
		// warning.
		val isNew = json.optBoolean("new") ?: false
		// The lookup is lazy. Only branches that call getOptEventId() read "event_id", each call
		// reads it again, and a missing id is reported only for new events.
		val getOptEventId = EventIdFromJson(json, isNew)
		return when (eventType) {
			"new_chat" -> {
				val dataField = json.requireNestedReader("data")
				parseMessage(dataField, getOptEventId(), createdTime, isNew)
			}
			"message_delivered" -> {
				val dataField = json.requireNestedReader("data")
				// Status updates get an id generated from a prefix and the root time instead of
				// the payload id. Their time prefers the timestamps inside data and falls back to
				// the root createdTime.
				MessageStatusEvent(
					id = IdFactory.create("message_delivered_", createdTime),
					userId = dataField.requireInt("user_id"),
					messageId = dataField.optString("message_id"),
					status = ChatMessageEvent.MessageStatus.Delivered,
					time = getCreatedTime(dataField) ?: createdTime
				)
			}
			"message_read" -> {
				val dataField = json.requireNestedReader("data")
				MessageStatusEvent(
					id = IdFactory.create("message_read_", createdTime),
					userId = dataField.requireInt("user_id"),
					messageId = dataField.optString("message_id"),
					status = ChatMessageEvent.MessageStatus.Read,
					time = getCreatedTime(dataField) ?: createdTime
				)
			}
			"message_delete" -> {
				val dataField = json.requireNestedReader("data")
				// The user id comes from the nested data.user.id object, and the message id is
				// required, unlike in the status events above.
				MessageDeleteEvent(
					id = IdFactory.create("message_delete_", createdTime),
					userId = dataField.requireNestedReader("user").requireInt("id"),
					messageId = dataField.requireString("message_id"),
					time = getCreatedTime(dataField) ?: createdTime
				)
			}
			"new_like" -> {
				// Like, match and visitor events keep the server id and read the user from the
				// data object.
				LikeEvent(
					id = eventId,
					reportId = getOptEventId(),
					time = createdTime,
					new = isNew,
					user = requireObject(SimpleUser::class.java, json.requireNestedReader("data"), "user")
				)
			}
			"new_match" -> {
				MatchEvent(
					id = eventId,
					reportId = getOptEventId(),
					time = createdTime,
					new = isNew,
					user = requireObject(SimpleUser::class.java, json.requireNestedReader("data"), "user")
				)
			}
			"new_visitor" -> {
				VisitorEvent(
					id = eventId,
					reportId = getOptEventId(),
					time = createdTime,
					new = isNew,
					user = requireObject(SimpleUser::class.java, json.requireNestedReader("data"), "user")
				)
			}
			"start_call" -> {
				val dataField = json.requireNestedReader("data")
				// Call events take their report id from data's required "id" rather than event_id,
				// and carry no new flag.
				Event.ReportEventOne(
					id = eventId,
					reportId = dataField.requireString("id"),
					user = requireObject(SimpleUser::class.java, dataField, "user"),
					time = createdTime
				)
			}
			"call_ringing"	-> {
				val dataField = json.requireNestedReader("data")
				Event.ReportEventTwo(
					id = eventId,
					reportId = dataField.requireString("id"),
					user = requireObject(SimpleUser::class.java, dataField, "user"),
					time = createdTime
				)
			}
			"join_call"		-> {
				val dataField = json.requireNestedReader("data")
				Event.ReportEventThree(
					id = eventId,
					reportId = dataField.requireString("id"),
					user = requireObject(SimpleUser::class.java, dataField, "user"),
					time = createdTime
				)
			}
			"leave_call"	-> {
				val dataField = json.requireNestedReader("data")
				Event.ThumbnailReportEvent(
					id = eventId,
					reportId = dataField.requireString("id"),
					user = requireObject(SimpleUser::class.java, dataField, "user"),
					thumbnail = dataField.optString("reason"),
					time = createdTime
				)
			}
			"avatar_moderation" -> {
				val dataField = json.requireNestedReader("data")
				AvatarModerationEvent(
					id = eventId,
					reportId = getOptEventId(),
					time = createdTime,
					new = isNew,
					imageId = dataField.requireString("image_id"),
					thumbnail = dataField.optString("thumbnail"),
					state = dataField.requireEnum("status", AccessStatus::class.java)
				)
			}
			"image_moderation" -> {
				val dataField = json.requireNestedReader("data")
				ImageModerationEvent(
					id = eventId,
					reportId = getOptEventId(),
					time = createdTime,
					new = isNew,
					imageId = dataField.requireString("image_id"),
					thumbnail = dataField.optString("thumbnail"),
					albumId = dataField.requireString("album_id"),
					state = dataField.requireEnum("status", AccessStatus::class.java)
				)
			}
			"email_confirmed" -> {
				val dataField = json.requireNestedReader("data")
				// The id is generated from a prefix, but the optional event_id is still kept as
				// reportId.
				EmailVerifiedEvent(
					id = IdFactory.create("email_verified_", createdTime),
					reportId = getOptEventId(),
					time = createdTime,
					new = isNew,
					email = dataField.requireString("email")
				)
			}
			"verify_image_denied" -> {
				val dataField = json.requireNestedReader("data")
				ProfileVerificationEvent(
					id = IdFactory.create("profile_verification_", createdTime),
					time = createdTime,
					state = dataField.requireEnum("status", AccessStatus::class.java),
					thumbnail = dataField.optString("thumbnail")
				)
			}

			"album_access" -> {
				val dataField = json.requireNestedReader("data")
				AlbumAccessEvent(
					id = eventId,
					reportId = getOptEventId(),
					time = createdTime,
					new = isNew,
					user = requireObject(SimpleUser::class.java, dataField, "user"),
					albumId = dataField.requireString("album_id"),
					albumName = dataField.requireString("album_name"),
					state = dataField.requireEnum("status", AccessStatus::class.java)
				)
			}
			"album_request" -> {
				val dataField = json.requireNestedReader("data")
				AlbumRequestEvent(
					id = eventId,
					reportId = getOptEventId(),
					time = createdTime,
					new = isNew,
					user = requireObject(SimpleUser::class.java, dataField, "user"),
					albumId = dataField.requireString("album_id"),
					albumName = dataField.requireString("album_name")
				)
			}
			"typing" -> {
				val dataField = json.requireNestedReader("data")
				// A missing "typing" flag means the user is typing.
				TypingEvent(
					id = IdFactory.create("typing_", createdTime),
					userId = dataField.requireInt("user_id"),
					typing = dataField.optBoolean("typing") ?: true,
					time = createdTime
				)
			}
			else -> {
				// Unrecognised types become an UnknownEvent holding only the root id and time, so
				// an unfamiliar type does not make parsing fail.
				UnknownEvent(eventId, createdTime)
			}
		}
	}

	/**
	 * Builds an incoming message that is always marked Received and Delivered. For reply_to it
	 * recurses with no report id and isNew false, so a quoted message never counts as new.
	 */
	fun parseMessage(
		data: JsonFieldReader,
		reportId: String?,
		time: Long,
		isNew: Boolean
	): ChatMessageEvent {
		// Content depends on "type": text without a "text" field becomes an empty string, and
		// image requires a typed "image" object.
		return ChatMessageEvent(
			id = data.requireString("id"),
			user = data.requireTyped("user", TypeToken(SimpleUser::class.java)),
			direction = Direction.Received,
			content = when (data.optString("type")) {
				"text" -> ChatMessageEvent.MessageContent.TextContent(data.optString("text") ?: "")
				"image" -> ChatMessageEvent.MessageContent.ImageContent(data.requireTyped("image", TypeToken(Image::class.java)))
				// Both calls throw: the field is absent or holds an unsupported value
				null -> data.throwMissingField("type")
				else -> data.throwInvalidField("type")
			},
			status = ChatMessageEvent.MessageStatus.Delivered,
			time = time,
			reportId = reportId,
			replyTo = data.optNestedReader("reply_to")?.let { parseMessage(it, null, time, false) },
			new = isNew
		)
	}

	/**
	 * Returns the first of created, created_at and time that is present, for example the "time"
	 * value when only that field exists. It returns null when none are present, so each caller
	 * picks its own fallback.
	 */
	fun getCreatedTime(data: JsonFieldReader): Long? {
		return data.optMillis("created")
			?: data.optMillis("created_at")
			?: data.optMillis("time")
	}

}
