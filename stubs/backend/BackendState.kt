// Part of the stand-in for the app's backend server: the whole server state, kept in memory.
package backend

import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** An answer with `{"success": false, "error": code}`; codes follow the app's ApiErrorMapper. */
class ApiException(val code: String) : RuntimeException(code)

/** A file part of a multipart upload. */
class Upload(val fileName: String, val contentType: String?, val bytes: ByteArray)

/** An email the server "sent": what the mail would carry (a confirmation or reset code). */
data class Mail(val to: String, val kind: String, val code: String, val hash: String, val time: Long)

class Image(
    val id: String,
    val ownerId: Int,
    val bytes: ByteArray,
    val contentType: String,
    val width: Int,
    val height: Int,
    var moderation: String = "accepted",
    var cropped: Boolean = false,
)

class Album(val id: String, val ownerId: Int, val name: String, val isPrivate: Boolean) {
    val images = mutableListOf<Image>()
}

/** A like, visit or favourite from one user to another. */
class Interaction(val id: String, val fromId: Int, val toId: Int, var created: Long, var isNew: Boolean = true)

class AlbumAccessRecord(
    val id: String,
    val album: Album,
    val requesterId: Int,
    var status: String,
    val created: Long,
)

class Message(
    val id: String,
    val eventId: String,
    val fromId: Int,
    val toId: Int,
    val type: String,
    var text: String?,
    val image: Image?,
    val replyTo: Message?,
    val created: Long,
    var status: String = "sent",
) {
    val hiddenFor = mutableSetOf<Int>()
}

class CallRecord(
    val id: String,
    val ownerId: Int,
    val calleeId: Int,
    val type: String,
    val channel: String,
    val created: Long,
) {
    var state = "waiting"
    var start: Long? = null
    var end: Long? = null
    val tokens = mutableMapOf<Int, String>()
}

class StoredEvent(val id: String, val userId: Int, val type: String, val data: Map<String, Any?>, val created: Long) {
    var isNew = true
}

class RecentLocation(val id: String, val latitude: Double, val longitude: Double, val city: City?) {
    var selected = false
}

class City(val id: Int, val name: String, val country: String, val latitude: Double, val longitude: Double)

class UserRecord(val id: Int, var email: String, var password: String, var username: String, var displayName: String, var birthday: Long, val registeredAt: Long) {
    var emailConfirmed = false
    var pendingEmail: String? = null
    var showAge = true
    var onlineMode = "online"
    var lastSeen = registeredAt
    var latitude: Double? = null
    var longitude: Double? = null
    var avatar: Image? = null
    var verificationImage: Image? = null
    var verificationStatus = "not_started"
    var subscriptionStart: Long? = null
    var subscriptionEnd: Long? = null
    var videoCallSeconds = 0
    var pushId: String? = null
    var lang = "en"
    val publicAlbum = Album("$id-public", id, "public", false)
    val privateAlbum = Album("$id-private", id, "private", true)
    val albums get() = listOf(publicAlbum, privateAlbum)

    /** Profile properties the app edits freely (enums, lists, texts, numbers), keyed as the API names them. */
    val fields = LinkedHashMap<String, Any?>()
    val settings = LinkedHashMap<String, Boolean>().apply { SETTING_KEYS.forEach { put(it, true) } }
    val recentLocations = mutableListOf<RecentLocation>()

    val subscribed get() = (subscriptionEnd ?: 0L) > System.currentTimeMillis()

    companion object {
        val SETTING_KEYS = listOf(
            "in_app_stream", "stream_new_message", "stream_new_request", "stream_new_like", "stream_new_visitor",
            "push_notifications", "push_new_message", "push_new_request", "push_new_like", "push_new_visitor",
        )
    }
}

/**
 * Every account, session, relation, message, call and notification of the server. All access goes
 * through [lock]; [push] delivers a realtime event to a user's socket connections.
 */
class BackendState(val baseUrl: String, val socketHost: String, val socketPort: Int) {
    val lock = Any()
    val agoraAppId = randomHex(16)
    var push: (Int, Map<String, Any?>) -> Unit = { _, _ -> }
    var isConnected: (Int) -> Boolean = { false }

    val users = LinkedHashMap<Int, UserRecord>()
    val sessions = HashMap<String, Int>()
    val mails = mutableListOf<Mail>()
    val resetCodes = HashMap<Int, String>()
    val emailCodes = HashMap<Int, Pair<String, String>>()
    val likes = mutableListOf<Interaction>()
    val visits = mutableListOf<Interaction>()
    val favourites = mutableListOf<Interaction>()
    val blocks = mutableSetOf<Pair<Int, Int>>()
    val reports = mutableListOf<Pair<Int, Int>>()
    val images = HashMap<String, Image>()
    val accesses = mutableListOf<AlbumAccessRecord>()
    val messages = mutableListOf<Message>()
    val calls = LinkedHashMap<String, CallRecord>()
    val events = mutableListOf<StoredEvent>()
    val purchaseTokens = HashMap<String, String>()
    /** Purchase tokens already verified, with the user each one subscribed. */
    val usedPurchaseTokens = HashMap<String, Int>()
    val sessionLog = mutableListOf<Triple<Int, Int, Int>>()
    /** The latest Android release (version code) and the oldest one still supported, as the client config tells them. */
    var androidVersion = 1
    var androidMinVersion = 1

    private val ids = AtomicInteger(1000)

    fun nextId(): String = ids.incrementAndGet().toString()

    fun newToken(): String = randomHex(24)

    fun now() = System.currentTimeMillis()

    // Accounts and sessions

    fun userByToken(token: String?): UserRecord {
        if (token.isNullOrBlank()) throw ApiException("authentication-missing")
        val user = sessions[token]?.let { users[it] } ?: throw ApiException("authentication-invalid")
        user.lastSeen = now()
        return user
    }

    fun userById(id: Int?): UserRecord = users[id] ?: throw ApiException("user-unknown")

    fun userByLogin(login: String): UserRecord? {
        val key = login.trim().lowercase()
        return users.values.firstOrNull { it.email.lowercase() == key || it.username.lowercase() == key }
    }

    fun openSession(user: UserRecord): Map<String, Any?> {
        val token = newToken()
        sessions[token] = user.id
        user.lastSeen = now()
        return mapOf("id" to user.id, "auth_token" to token, "email" to user.email, "username" to user.username)
    }

    fun sendMail(to: String, kind: String, code: String, hash: String) {
        mails.add(Mail(to, kind, code, hash, now()))
    }

    /** A six-digit code, as a mail would carry it. */
    fun newCode(): String = (100000 + random.nextInt(900000)).toString()

    fun isBlocked(a: Int, b: Int) = (a to b) in blocks || (b to a) in blocks

    fun visibleUsers(viewer: UserRecord) = users.values.filter { it.id != viewer.id && !isBlocked(viewer.id, it.id) }

    // Realtime events

    /**
     * Sends an event to [userId]'s socket connections; a stored event is also listed by
     * get_notifications and counted by count_events.
     */
    fun notify(userId: Int, type: String, data: Map<String, Any?>, store: Boolean = true, eventId: String? = null) {
        val event = StoredEvent(eventId ?: nextId(), userId, type, data, now())
        if (store) events.add(event)
        push(userId, eventJson(event))
    }

    fun eventJson(event: StoredEvent): Map<String, Any?> = mapOf(
        "id" to event.id,
        "type" to event.type,
        "new" to event.isNew,
        "created" to event.created,
        "event_id" to event.id,
        "data" to event.data,
    )

    // JSON of the models, as seen by a viewer

    fun imageJson(image: Image?): Map<String, Any?>? {
        if (image == null) return null
        val url = "${baseUrl}images/${image.id}"
        return mapOf(
            "id" to image.id,
            "original" to url,
            "thumbnail" to url,
            "thumbnail_full" to url,
            "moderation_status" to image.moderation,
            "cropped" to image.cropped,
            "blurred" to false,
            "placeholder" to false,
        )
    }

    fun moderated(text: String?): Map<String, Any?>? = text?.let { mapOf("value" to it, "moderation" to "accepted") }

    fun onlineStatus(user: UserRecord): String {
        if (user.onlineMode == "invisible") return "offline"
        val idle = now() - user.lastSeen
        return when {
            isConnected(user.id) || idle < 5 * 60_000L -> "online"
            idle < 24 * 3600_000L -> "online_recently"
            else -> "offline"
        }
    }

    fun onlineSign(user: UserRecord): String? = user.onlineMode.takeIf { it != "invisible" }

    fun age(user: UserRecord): Int {
        val birth = java.time.Instant.ofEpochSecond(user.birthday).atZone(java.time.ZoneOffset.UTC).toLocalDate()
        return java.time.Period.between(birth, java.time.LocalDate.now(java.time.ZoneOffset.UTC)).years
    }

    fun simpleUserJson(user: UserRecord): Map<String, Any?> = mapOf(
        "id" to user.id,
        "avatar" to user.avatar?.let { "${baseUrl}images/${it.id}" },
        "avatar_large" to user.avatar?.let { "${baseUrl}images/${it.id}" },
        "has_avatar" to (user.avatar != null),
        "username" to user.username,
        "displayname" to moderated(user.displayName),
        "online_status" to onlineStatus(user),
        "online_sign" to onlineSign(user),
        "age" to if (user.showAge) age(user) else null,
        "subscribed" to user.subscribed,
        "last_seen" to user.lastSeen,
        "registered_at" to user.registeredAt,
        "verified" to (user.verificationStatus == "accepted"),
    )

    fun accessStatus(album: Album, viewer: UserRecord): String {
        if (!album.isPrivate || album.ownerId == viewer.id) return "accepted"
        return accesses.lastOrNull { it.album === album && it.requesterId == viewer.id }?.status ?: "not_started"
    }

    fun albumJson(album: Album, viewer: UserRecord): Map<String, Any?> {
        val status = accessStatus(album, viewer)
        // A private album's photos are listed to everyone, blurred until access is given: the
        // profile shows them behind the album's access status, and a tap on one offers to ask for access.
        return mapOf(
            "id" to album.id,
            "name" to album.name,
            "private" to album.isPrivate,
            "images" to album.images.map { imageJson(it)!! + ("blurred" to (status != "accepted")) },
            "access_status" to status,
        )
    }

    fun userJson(user: UserRecord, viewer: UserRecord): Map<String, Any?> {
        val city = userCity(user)
        val profile = LinkedHashMap<String, Any?>()
        profile["username"] = user.username
        profile["displayname"] = moderated(user.displayName)
        profile["avatar"] = imageJson(user.avatar) ?: mapOf("id" to "placeholder", "original" to "${baseUrl}icons/avatar/placeholder.png",
            "thumbnail" to "${baseUrl}icons/avatar/placeholder.png", "placeholder" to true)
        profile["albums"] = user.albums.map { albumJson(it, viewer) }
        profile["online_status"] = onlineStatus(user)
        profile["online_sign"] = if (user === viewer) user.onlineMode else onlineSign(user)
        profile["latitude"] = user.latitude
        profile["longitude"] = user.longitude
        profile["location"] = city?.let { cityJson(it) }
        if (user.showAge || user === viewer) profile["birthday"] = user.birthday
        for ((key, value) in user.fields) {
            profile[key] = if (key in MODERATED_FIELDS) moderated(value as String?) else value
        }
        profile["video_call"] = true
        profile["verified"] = user.verificationStatus == "accepted"
        profile["verification_status"] = user.verificationStatus
        profile["published"] = user.avatar != null
        profile["subscribed"] = user.subscribed
        profile["is_staff"] = false
        profile["profile_suspended"] = false
        profile["last_seen"] = user.lastSeen
        profile["registered_at"] = user.registeredAt
        val json = LinkedHashMap<String, Any?>()
        json["id"] = user.id
        json["profile"] = profile
        if (user.id != viewer.id) {
            json["relation"] = mapOf(
                "like_sent" to likes.any { it.fromId == viewer.id && it.toId == user.id },
                "like_received" to likes.any { it.fromId == user.id && it.toId == viewer.id },
                "block_sent" to ((viewer.id to user.id) in blocks),
                "block_received" to ((user.id to viewer.id) in blocks),
                "report_sent" to ((viewer.id to user.id) in reports),
                "is_favourited" to favourites.any { it.fromId == viewer.id && it.toId == user.id },
            )
        } else {
            json["account"] = mapOf(
                "email" to user.email,
                "email_confirmed" to user.emailConfirmed,
                "pending_email" to (user.pendingEmail ?: user.email.takeUnless { user.emailConfirmed }),
                "show_age" to user.showAge,
                "avatar_is_reviewed" to (user.avatar?.moderation == "accepted"),
                "user_is_reviewed" to true,
                "lang" to user.lang,
                "filled_data_status" to user.fields.size,
                "settings" to LinkedHashMap(user.settings),
                "subscription_start" to user.subscriptionStart,
                "subscription_end" to user.subscriptionEnd,
                "videocall_seconds" to user.videoCallSeconds,
            )
        }
        return json
    }

    fun cityJson(city: City): Map<String, Any?> = mapOf(
        "id" to city.id.toString(),
        "city" to city.name,
        "country" to city.country,
        "latitude" to city.latitude,
        "longitude" to city.longitude,
        "description" to "${city.name}, ${city.country}",
        "location_name" to city.name,
        "main_text" to city.name,
        "secondary_text" to city.country,
    )

    fun userCity(user: UserRecord): City? {
        val lat = user.latitude ?: return null
        val lon = user.longitude ?: return null
        return nearestCity(lat, lon)
    }

    fun nearestCity(latitude: Double, longitude: Double): City =
        CITIES.minByOrNull { distanceKm(latitude, longitude, it.latitude, it.longitude) }!!

    /** The events of a page, numbered from 1. */
    fun <T> page(items: List<T>, page: Int?): List<T> {
        val from = ((page ?: 1).coerceAtLeast(1) - 1) * PAGE_SIZE
        return items.drop(from).take(PAGE_SIZE)
    }

    companion object {
        const val PAGE_SIZE = 20
        val MODERATED_FIELDS = setOf("headline", "what_i_do", "what_im_looking", "what_interest_me")
        private val random = SecureRandom()

        fun randomHex(bytes: Int): String {
            val buffer = ByteArray(bytes)
            random.nextBytes(buffer)
            return buffer.joinToString("") { "%02x".format(it) }
        }

        /** Great-circle distance (haversine) in kilometres. */
        fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
            return 2 * 6371.0 * asin(sqrt(a))
        }
    }
}
