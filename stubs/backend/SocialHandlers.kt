// Part of the stand-in for the app's backend server: likes, visits, favourites, blocks, reports and notifications.
package backend

/** The other user of a `user_id` action; acting on oneself or on a user who blocked you fails. */
private fun ApiRequest.target(viewer: UserRecord): UserRecord {
    val user = state.userById(int("user_id"))
    if (user.id == viewer.id) throw ApiException("user-self")
    return user
}

private fun BackendState.likeJson(item: Interaction, viewer: UserRecord, direction: String): Map<String, Any?> {
    val other = users.getValue(if (item.fromId == viewer.id) item.toId else item.fromId)
    return mapOf("id" to item.id, "user" to userJson(other, viewer), "direction" to direction, "created" to item.created, "new" to item.isNew)
}

/** One page of [items] as seen by [viewer]; received items are no longer new once listed. */
private fun BackendState.listPage(items: List<Interaction>, viewer: UserRecord, page: Int?, direction: String): List<Map<String, Any?>> {
    val shown = page(items.filter { users.containsKey(it.fromId) && users.containsKey(it.toId) && !isBlocked(it.fromId, it.toId) }
        .sortedByDescending { it.created }, page)
    val json = shown.map { likeJson(it, viewer, direction) }
    shown.filter { it.toId == viewer.id }.forEach { it.isNew = false }
    return json
}

fun socialRoutes(routes: MutableMap<String, Handler>) {
    routes["v1/user/like"] = { r ->
        val s = r.state
        val viewer = r.user()
        val other = r.target(viewer)
        if (s.isBlocked(viewer.id, other.id)) throw ApiException("user-blocked")
        if (s.likes.none { it.fromId == viewer.id && it.toId == other.id }) {
            s.likes.add(Interaction(s.nextId(), viewer.id, other.id, s.now()))
            val mutual = s.likes.any { it.fromId == other.id && it.toId == viewer.id }
            s.notify(other.id, if (mutual) "new_match" else "new_like", mapOf("user" to s.simpleUserJson(viewer)))
            if (mutual) s.notify(viewer.id, "new_match", mapOf("user" to s.simpleUserJson(other)))
        }
        null
    }
    routes["v1/user/unlike"] = { r ->
        val viewer = r.user()
        val other = r.target(viewer)
        r.state.likes.removeIf { it.fromId == viewer.id && it.toId == other.id }
        null
    }
    routes["v1/user/favorite"] = { r ->
        val s = r.state
        val viewer = r.user()
        val other = r.target(viewer)
        if (s.isBlocked(viewer.id, other.id)) throw ApiException("user-blocked")
        if (s.favourites.none { it.fromId == viewer.id && it.toId == other.id }) {
            s.favourites.add(Interaction(s.nextId(), viewer.id, other.id, s.now()))
        }
        null
    }
    routes["v1/user/unfavorite"] = { r ->
        val viewer = r.user()
        val other = r.target(viewer)
        r.state.favourites.removeIf { it.fromId == viewer.id && it.toId == other.id }
        null
    }
    routes["v1/user/block"] = { r ->
        val s = r.state
        val viewer = r.user()
        val other = r.target(viewer)
        s.blocks.add(viewer.id to other.id)
        s.favourites.removeIf { it.fromId == viewer.id && it.toId == other.id }
        null
    }
    routes["v1/user/unblock"] = { r ->
        val viewer = r.user()
        val other = r.target(viewer)
        r.state.blocks.remove(viewer.id to other.id)
        null
    }
    routes["v1/user/report"] = { r ->
        val viewer = r.user()
        val other = r.target(viewer)
        if ((viewer.id to other.id) !in r.state.reports) r.state.reports.add(viewer.id to other.id)
        null
    }
    routes["v1/user/make_visited"] = { r ->
        val s = r.state
        val viewer = r.user()
        val other = r.target(viewer)
        if (s.isBlocked(viewer.id, other.id)) throw ApiException("user-blocked")
        val visit = s.visits.firstOrNull { it.fromId == viewer.id && it.toId == other.id }
        if (visit == null) {
            s.visits.add(Interaction(s.nextId(), viewer.id, other.id, s.now()))
        } else {
            visit.created = s.now()
            visit.isNew = true
        }
        if (viewer.onlineMode != "invisible") s.notify(other.id, "new_visitor", mapOf("user" to s.simpleUserJson(viewer)))
        null
    }
    routes["v1/browse/get_sent_like_list"] = { r ->
        val viewer = r.user()
        r.state.listPage(r.state.likes.filter { it.fromId == viewer.id }, viewer, r.optInt("page"), "sent")
    }
    routes["v1/browse/get_received_like_list"] = { r ->
        val viewer = r.user()
        r.state.listPage(r.state.likes.filter { it.toId == viewer.id }, viewer, r.optInt("page"), "received")
    }
    routes["v1/browse/get_match_like_list"] = { r ->
        val s = r.state
        val viewer = r.user()
        val matches = s.likes.filter { it.toId == viewer.id && s.likes.any { back -> back.fromId == viewer.id && back.toId == it.fromId } }
        s.listPage(matches, viewer, r.optInt("page"), "both")
    }
    routes["v1/browse/get_visitor_list"] = { r ->
        val viewer = r.user()
        r.state.listPage(r.state.visits.filter { it.toId == viewer.id }, viewer, r.optInt("page"), "received")
    }
    routes["v1/browse/get_visited_list"] = { r ->
        val viewer = r.user()
        r.state.listPage(r.state.visits.filter { it.fromId == viewer.id }, viewer, r.optInt("page"), "sent")
    }
    routes["v1/browse/get_favorite_list"] = { r ->
        val s = r.state
        val viewer = r.user()
        val items = s.favourites.filter { it.fromId == viewer.id && s.users.containsKey(it.toId) }.sortedByDescending { it.created }
        s.page(items, r.optInt("page")).map { mapOf("id" to it.id, "user" to s.userJson(s.users.getValue(it.toId), viewer), "created" to it.created) }
    }
    routes["v1/browse/get_blocked_list"] = { r ->
        val s = r.state
        val viewer = r.user()
        val blocked = s.blocks.filter { it.first == viewer.id }.mapNotNull { s.users[it.second] }
        s.page(blocked, r.optInt("page")).map { s.simpleUserJson(it) }
    }
    routes["v1/notification/get_notifications"] = { r ->
        val s = r.state
        val viewer = r.user()
        s.page(s.events.filter { it.userId == viewer.id }.asReversed(), r.optInt("page")).map { s.eventJson(it) }
    }
    routes["v1/notification/count_events"] = { r ->
        val s = r.state
        val viewer = r.user()
        r.string("event_type")
        mapOf(
            "notification" to s.events.count { it.userId == viewer.id && it.isNew },
            "chat" to s.messages.count { it.toId == viewer.id && it.status != "read" && viewer.id !in it.hiddenFor },
            "like" to s.likes.count { it.toId == viewer.id && it.isNew },
            "private" to s.accesses.count { it.album.ownerId == viewer.id && it.status == "pending" },
        )
    }
    routes["v1/notification/report_delivered"] = { r -> r.state.receipt(r.user(), r.string("event_id"), "delivered"); null }
    routes["v1/notification/report_read"] = { r -> r.state.receipt(r.user(), r.string("event_id"), "read"); null }
}

/**
 * Marks a notification, or the chat message of that event id, as delivered or read; reading a
 * message also reads the earlier ones from the same sender. The sender learns it through
 * `message_delivered` / `message_read`.
 */
private fun BackendState.receipt(viewer: UserRecord, eventId: String, status: String) {
    events.firstOrNull { it.userId == viewer.id && it.id == eventId }?.let { if (status == "read") it.isNew = false }
    val message = messages.firstOrNull { it.toId == viewer.id && (it.eventId == eventId || it.id == eventId) }
    if (message != null && !(message.status == "read" || message.status == status)) {
        message.status = status
        if (status == "read") {
            messages.filter { it.fromId == message.fromId && it.toId == viewer.id && it.created <= message.created }
                .forEach { it.status = "read" }
        }
        notify(message.fromId, "message_$status", mapOf("user_id" to viewer.id, "message_id" to message.id, "time" to now()), store = false)
    } else if (message == null && events.none { it.userId == viewer.id && it.id == eventId }) {
        throw ApiException("event-unknown")
    }
}
