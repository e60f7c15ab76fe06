// Part of the stand-in for the app's backend server: chat messages and audio/video calls.
package backend

private val LEAVE_REASONS = setOf("busy", "dont_disturb", "rejected", "canceled", "ended", "technical")

/** A message as [viewer] sees it: sent by them or received from the partner. */
fun BackendState.messageJson(message: Message, viewer: UserRecord): Map<String, Any?> {
    val json = LinkedHashMap<String, Any?>()
    json["id"] = message.id
    json["type"] = message.type
    json["direction"] = if (message.fromId == viewer.id) "sent" else "received"
    json["created"] = message.created
    json["status"] = message.status
    json["user"] = users[message.fromId]?.let { simpleUserJson(it) }
    json["event_id"] = message.eventId
    json["text"] = message.text
    json["image"] = imageJson(message.image)
    json["reply_to"] = message.replyTo?.let { messageJson(it, viewer) }
    return json
}

private fun ApiRequest.partner(viewer: UserRecord): UserRecord {
    val partner = state.userById(int("user_id"))
    if (partner.id == viewer.id) throw ApiException("user-self")
    return partner
}

/** Stores a new message and sends it to the partner as a `new_chat` event. */
fun BackendState.sendMessage(from: UserRecord, to: UserRecord, text: String?, image: Image?, replyId: String?): Map<String, Any?> {
    if (isBlocked(from.id, to.id)) throw ApiException("user-blocked")
    val replyTo = replyId?.let { id -> messages.firstOrNull { it.id == id && setOf(it.fromId, it.toId) == setOf(from.id, to.id) } ?: throw ApiException("reply_to-invalid") }
    val message = Message(nextId(), nextId(), from.id, to.id, if (image != null) "image" else "text", text, image, replyTo, now())
    messages.add(message)
    notify(to.id, "new_chat", messageJson(message, to), store = false, eventId = message.eventId)
    return messageJson(message, from)
}

private fun BackendState.callJson(call: CallRecord, viewer: UserRecord): Map<String, Any?> = mapOf(
    "id" to call.id,
    "state" to call.state,
    "owner" to users[call.ownerId]?.let { simpleUserJson(it) },
    "participants" to listOfNotNull(users[call.calleeId]).map { simpleUserJson(it) },
    "is_group" to false,
    "type" to call.type,
    "time" to mapOf("call" to call.created, "start" to call.start, "end" to call.end),
    "agora" to mapOf("channel" to call.channel, "token" to call.tokens.getOrPut(viewer.id) { BackendState.randomHex(32) }),
)

private fun ApiRequest.call(viewer: UserRecord): CallRecord {
    val call = state.calls[string("call_id")] ?: throw ApiException("call-unknown")
    if (viewer.id != call.ownerId && viewer.id != call.calleeId) throw ApiException("call-unknown")
    return call
}

fun chatRoutes(routes: MutableMap<String, Handler>) {
    routes["v1/androidchat/send_text"] = { r ->
        val s = r.state
        val viewer = r.user()
        val partner = r.partner(viewer)
        val text = r.optString("text")?.trim()?.ifEmpty { null } ?: throw ApiException("text-missing")
        val edit = r.optString("edit")
        if (edit != null) {
            val message = s.messages.firstOrNull { it.id == edit && it.fromId == viewer.id && it.toId == partner.id && it.type == "text" }
                ?: throw ApiException("edit-invalid")
            message.text = text
            s.notify(partner.id, "new_chat", s.messageJson(message, partner), store = false, eventId = message.eventId)
            s.messageJson(message, viewer)
        } else {
            s.sendMessage(viewer, partner, text, null, r.optString("reply_to"))
        }
    }
    routes["v1/androidchat/history"] = { r ->
        val s = r.state
        val viewer = r.user()
        val partner = r.partner(viewer)
        val before = r.optString("page_before")?.toLongOrNull() ?: Long.MAX_VALUE
        val history = s.messages.filter {
            viewer.id !in it.hiddenFor && it.created < before &&
                ((it.fromId == viewer.id && it.toId == partner.id) || (it.fromId == partner.id && it.toId == viewer.id))
        }
        history.sortedByDescending { it.created }.take(BackendState.PAGE_SIZE).map { s.messageJson(it, viewer) }
    }
    routes["v1/androidchat/list"] = { r ->
        val s = r.state
        val viewer = r.user()
        val rooms = s.messages.filter { viewer.id !in it.hiddenFor && (it.fromId == viewer.id || it.toId == viewer.id) }
            .groupBy { if (it.fromId == viewer.id) it.toId else it.fromId }
            .filterKeys { s.users.containsKey(it) }
            .map { (partnerId, list) -> partnerId to list.maxByOrNull { it.created }!! }
            .sortedByDescending { it.second.created }
        s.page(rooms, r.optInt("page")).map { (partnerId, last) ->
            val unread = s.messages.count { it.fromId == partnerId && it.toId == viewer.id && it.status != "read" && viewer.id !in it.hiddenFor }
            mapOf(
                "room_id" to listOf(viewer.id, partnerId).sorted().joinToString("-"),
                "user" to s.simpleUserJson(s.users.getValue(partnerId)),
                "last_message" to s.messageJson(last, viewer),
                "new_messages" to unread,
                "new" to (unread > 0),
            )
        }
    }
    routes["v1/chat/remove_message"] = { r ->
        val s = r.state
        val viewer = r.user()
        val message = s.messages.firstOrNull { it.id == r.string("message_id") && it.fromId == viewer.id } ?: throw ApiException("message-unknown")
        s.messages.remove(message)
        s.notify(message.toId, "message_delete", mapOf("user" to mapOf("id" to viewer.id), "message_id" to message.id), store = false)
        null
    }
    routes["v1/chat/delete_history"] = { r ->
        val s = r.state
        val viewer = r.user()
        val partnerId = r.int("user_id")
        s.messages.filter { (it.fromId == viewer.id && it.toId == partnerId) || (it.fromId == partnerId && it.toId == viewer.id) }
            .forEach { it.hiddenFor.add(viewer.id) }
        s.messages.removeIf { it.hiddenFor.containsAll(listOf(it.fromId, it.toId)) }
        null
    }
    routes["v1/chat/report_typing"] = { r ->
        val s = r.state
        val viewer = r.user()
        val partner = r.partner(viewer)
        if (!s.isBlocked(viewer.id, partner.id)) {
            s.notify(partner.id, "typing", mapOf("user_id" to viewer.id, "typing" to (r.optBoolean("typing") ?: true)), store = false)
        }
        null
    }
    routes["v1/chat/start_call"] = { r ->
        val s = r.state
        val viewer = r.user()
        val partner = r.partner(viewer)
        if (s.isBlocked(viewer.id, partner.id)) throw ApiException("user-blocked")
        val type = r.optString("call_type") ?: "video"
        if (type != "audio" && type != "video") throw ApiException("call_type-invalid")
        val call = CallRecord(s.nextId(), viewer.id, partner.id, type, "call-" + BackendState.randomHex(8), s.now())
        s.calls[call.id] = call
        s.notify(partner.id, "start_call", mapOf("id" to call.id, "user" to s.simpleUserJson(viewer)))
        s.callJson(call, viewer)
    }
    routes["v1/chat/report_ringing"] = { r ->
        val s = r.state
        val viewer = r.user()
        val call = r.call(viewer)
        if (viewer.id == call.calleeId && call.state == "waiting") {
            call.state = "ringing"
            s.notify(call.ownerId, "call_ringing", mapOf("id" to call.id, "user" to s.simpleUserJson(viewer)), store = false)
        }
        null
    }
    routes["v1/chat/join_call"] = { r ->
        val s = r.state
        val viewer = r.user()
        val call = r.call(viewer)
        if (call.state !in setOf("waiting", "ringing", "active")) throw ApiException("call-ended")
        if (viewer.id == call.calleeId && call.state != "active") {
            call.state = "active"
            call.start = s.now()
            s.notify(call.ownerId, "join_call", mapOf("id" to call.id, "user" to s.simpleUserJson(viewer)), store = false)
        }
        s.callJson(call, viewer)
    }
    routes["v1/chat/leave_call"] = { r ->
        val s = r.state
        val viewer = r.user()
        val call = r.call(viewer)
        val reason = r.string("reason")
        if (reason !in LEAVE_REASONS) throw ApiException("reason-invalid")
        if (call.state in setOf("waiting", "ringing", "active")) {
            call.state = when {
                call.state == "active" -> "ended"
                reason == "canceled" -> "canceled"
                reason == "ended" || reason == "technical" -> "ended"
                else -> "rejected"
            }
            call.end = s.now()
            val other = if (viewer.id == call.ownerId) call.calleeId else call.ownerId
            s.notify(other, "leave_call", mapOf("id" to call.id, "user" to s.simpleUserJson(viewer), "reason" to reason), store = call.start == null)
        }
        null
    }
    routes["v1/chat/get_call_info"] = { r ->
        val viewer = r.user()
        r.state.callJson(r.call(viewer), viewer)
    }
}
