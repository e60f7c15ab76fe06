// Part of the stand-in for the app's backend server: accounts, sessions, profiles, settings and config.
package backend

import java.time.LocalDate
import java.time.ZoneOffset

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val USERNAME = Regex("^[a-zA-Z0-9_.]+$")
private val FORBIDDEN_USERNAMES = setOf("admin", "administrator", "support", "staff", "moderator", "root", "magicmirror")
private val LIST_FIELDS = setOf("my_tribes", "i_am_into", "sex_safety", "sex_fetish", "looking_for", "sex_meet", "languages")
private val TEXT_FIELDS = setOf("headline", "what_i_do", "what_im_looking", "what_interest_me", "instagram", "facebook", "twitter", "tiktok")
private val NUMBER_FIELDS = setOf("height", "weight")
private val PROFILE_FIELDS = setOf("displayname", "username", "birthday", "latitude", "longitude") + TEXT_FIELDS + NUMBER_FIELDS
private val PRODUCT_DAYS = mapOf("tier1.p1m" to 30L, "tier1.p3m" to 90L, "tier1.p1y" to 365L)

/** The values each enum property of a profile offers: property key to (value key to label). */
val CHOICES: Map<String, Map<String, String>> = linkedMapOf(
    "body_type" to labels("slim", "average", "athletic", "muscular", "stocky", "large"),
    "hair_color" to labels("black", "brown", "blond", "red", "grey", "bald", "other"),
    "eye_color" to labels("brown", "blue", "green", "hazel", "grey"),
    "beard" to labels("none", "stubble", "short", "full", "moustache", "goatee"),
    "body_hair" to labels("smooth", "little", "average", "hairy"),
    "piercings" to labels("none", "few", "many"),
    "tattoos" to labels("none", "few", "many"),
    "ethnicity" to labels("asian", "black", "latino", "middle_eastern", "mixed", "native", "white", "other"),
    "gender_identity" to labels("man", "trans_man", "non_binary", "other"),
    "orientation" to labels("gay", "bisexual", "straight", "queer", "other"),
    "my_tribes" to labels("bear", "cub", "otter", "jock", "twink", "daddy", "geek", "leather", "rugged", "discreet"),
    "i_am_into" to labels("bear", "cub", "otter", "jock", "twink", "daddy", "geek", "leather", "rugged", "discreet"),
    "sex_preference" to labels("top", "bottom", "versatile"),
    "sex_safety" to labels("condoms", "prep", "negotiable"),
    "sex_cut" to labels("cut", "uncut"),
    "sex_dick" to labels("small", "average", "large", "extra_large"),
    "sex_fetish" to labels("leather", "rubber", "sportswear", "uniform", "bdsm", "feet"),
    "relationship_status" to labels("single", "dating", "partnered", "married", "open"),
    "looking_for" to labels("chat", "dates", "friends", "relationship", "fun", "networking"),
    "sex_meet" to labels("my_place", "your_place", "hotel", "outdoors", "club"),
    "smoking" to labels("no", "occasionally", "yes"),
    "languages" to linkedMapOf("en" to "English", "de" to "German", "fr" to "French", "es" to "Spanish",
        "it" to "Italian", "hu" to "Hungarian", "pt" to "Portuguese", "nl" to "Dutch", "pl" to "Polish"),
)

private fun labels(vararg keys: String): Map<String, String> =
    keys.associateWithTo(LinkedHashMap()) { key -> key.split('_').joinToString(" ") { it.replaceFirstChar(Char::uppercase) } }

private fun checkEmail(email: String?): String {
    val value = email?.trim() ?: throw ApiException("email-missing")
    if (value.isEmpty()) throw ApiException("email-missing")
    if (!EMAIL.matches(value)) throw ApiException("email-invalid")
    return value
}

private fun checkPassword(password: String?, family: String = "password"): String {
    if (password.isNullOrEmpty()) throw ApiException("$family-missing")
    if (password.length < 6) throw ApiException("$family-short")
    if (password.length > 64) throw ApiException("$family-long")
    return password
}

private fun BackendState.checkUsername(username: String?, self: UserRecord?): String {
    val value = username?.trim() ?: throw ApiException("username-missing")
    if (value.isEmpty()) throw ApiException("username-missing")
    if (value.length < 3) throw ApiException("username-short")
    if (value.length > 20) throw ApiException("username-long")
    if (!USERNAME.matches(value)) throw ApiException("username-invalid")
    if (value.lowercase() in FORBIDDEN_USERNAMES) throw ApiException("username-forbidden")
    if (users.values.any { it !== self && it.username.equals(value, true) }) throw ApiException("username-taken")
    return value
}

private fun checkDisplayName(name: String?): String {
    val value = name?.trim()
    if (value.isNullOrEmpty()) throw ApiException("displayname-missing")
    if (value.length > 40) throw ApiException("displayname-long")
    return value
}

private fun BackendState.uniqueUsername(email: String): String {
    val base = email.substringBefore('@').filter { it.isLetterOrDigit() || it == '_' || it == '.' }.take(16).padEnd(3, '_')
    var name = base
    var n = 1
    while (users.values.any { it.username.equals(name, true) }) name = base + n++
    return name
}

private fun BackendState.sendConfirmation(user: UserRecord, email: String) {
    val code = newCode()
    val hash = BackendState.randomHex(8)
    emailCodes[user.id] = code to hash
    sendMail(email, "confirm", code, hash)
}

private fun BackendState.confirm(user: UserRecord, code: String, hash: String?) {
    val (expected, expectedHash) = emailCodes[user.id] ?: throw ApiException(if (user.emailConfirmed) "email-confirmed" else "code-unknown")
    if (code != expected || (!hash.isNullOrEmpty() && hash != expectedHash)) throw ApiException("code-invalid")
    emailCodes.remove(user.id)
    user.pendingEmail?.let { user.email = it }
    user.pendingEmail = null
    user.emailConfirmed = true
    notify(user.id, "email_confirmed", mapOf("email" to user.email))
}

private fun zodiac(birthdaySeconds: Long): String {
    val date = java.time.Instant.ofEpochSecond(birthdaySeconds).atZone(ZoneOffset.UTC).toLocalDate()
    val signs = listOf("capricorn", "aquarius", "pisces", "aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra", "scorpio", "sagittarius", "capricorn")
    val starts = intArrayOf(20, 19, 21, 20, 21, 21, 23, 23, 23, 23, 22, 22)
    val month = date.monthValue - 1
    return if (date.dayOfMonth < starts[month]) signs[month] else signs[month + 1]
}

/**
 * Sets the given profile fields; list values are comma-separated (a list written as `[a, b]` is
 * read the same way) and an empty value clears a field.
 */
private fun BackendState.updateProfile(user: UserRecord, fields: Map<String, String>) {
    for ((key, value) in fields) {
        val raw = if (key in LIST_FIELDS) value.removePrefix("[").removeSuffix("]") else value
        when {
            key == "displayname" -> user.displayName = checkDisplayName(raw)
            key == "username" -> user.username = checkUsername(raw, user)
            key == "birthday" -> {
                // Seconds since the epoch, or a day count as registration sends it.
                val seconds = raw.toLongOrNull()?.let { if (kotlin.math.abs(it) < 200_000) it * 86400 else it }
                    ?: throw ApiException("birthday-invalid")
                if (age(seconds) < 18) throw ApiException("birthday-young")
                user.birthday = seconds
                user.fields["zodiac"] = zodiac(seconds)
            }
            key == "latitude" || key == "longitude" -> {
                val degrees = raw.toDoubleOrNull() ?: throw ApiException("$key-invalid")
                if (key == "latitude") user.latitude = degrees else user.longitude = degrees
            }
            key in NUMBER_FIELDS -> user.fields[key] = raw.toIntOrNull()?.takeIf { it != 0 } ?: if (raw.isEmpty() || raw == "0") null else throw ApiException("$key-invalid")
            key in TEXT_FIELDS -> user.fields[key] = raw.trim().ifEmpty { null }
            key in CHOICES -> {
                val values = raw.split(',').map { it.trim() }.filter { it.isNotEmpty() }
                val unknown = values.firstOrNull { it !in CHOICES.getValue(key) }
                if (unknown != null) throw ApiException("$key-invalid")
                user.fields[key] = if (key in LIST_FIELDS) values else values.firstOrNull()
            }
        }
    }
    user.fields.entries.removeIf { it.value == null }
}

private fun BackendState.age(birthdaySeconds: Long): Int {
    val birth = java.time.Instant.ofEpochSecond(birthdaySeconds).atZone(ZoneOffset.UTC).toLocalDate()
    return java.time.Period.between(birth, LocalDate.now(ZoneOffset.UTC)).years
}

/** Removes an account and everything that points at it. */
private fun BackendState.deleteAccount(user: UserRecord) {
    users.remove(user.id)
    sessions.values.removeIf { it == user.id }
    listOf(likes, visits, favourites).forEach { list -> list.removeIf { it.fromId == user.id || it.toId == user.id } }
    blocks.removeIf { it.first == user.id || it.second == user.id }
    reports.removeIf { it.first == user.id || it.second == user.id }
    accesses.removeIf { it.requesterId == user.id || it.album.ownerId == user.id }
    messages.removeIf { it.fromId == user.id || it.toId == user.id }
    events.removeIf { it.userId == user.id }
    images.values.removeIf { it.ownerId == user.id }
}

private fun BackendState.matchesFilter(viewer: UserRecord, user: UserRecord, request: ApiRequest): Boolean {
    if (user.onlineMode == "invisible" || user.avatar == null && request.optBoolean("picture") == true) return false
    request.optString("search_key")?.let { key ->
        return user.username.contains(key, true) || user.displayName.contains(key, true)
    }
    request.optString("online_sign")?.split(',')?.let { if (user.onlineMode !in it) return false }
    request.optString("position")?.split(',')?.let { if (user.fields["sex_preference"] !in it) return false }
    val age = age(user.birthday)
    if (age < (request.optInt("age_min") ?: 0) || age > (request.optInt("age_max") ?: Int.MAX_VALUE)) return false
    for (key in NUMBER_FIELDS) {
        val min = request.optInt("${key}_min")
        val max = request.optInt("${key}_max")
        if (min == null && max == null) continue
        val value = user.fields[key] as Int? ?: return false
        if (value < (min ?: 0) || value > (max ?: Int.MAX_VALUE)) return false
    }
    val distance = request.optDouble("distance")
    if (distance != null) {
        // The filter's distance is in metres.
        val lat = request.optDouble("latitude") ?: viewer.latitude ?: return true
        val lon = request.optDouble("longitude") ?: viewer.longitude ?: return true
        val userLat = user.latitude ?: return false
        val userLon = user.longitude ?: return false
        if (BackendState.distanceKm(lat, lon, userLat, userLon) * 1000 > distance) return false
    }
    return true
}

fun accountRoutes(routes: MutableMap<String, Handler>) {
    routes["v1/auth/register"] = { r ->
        val s = r.state
        r.deviceToken()
        val email = checkEmail(r.optString("email"))
        val password = checkPassword(r.optString("password"))
        val displayName = checkDisplayName(r.optString("displayname"))
        val username = r.optString("username")?.let { s.checkUsername(it, null) } ?: s.uniqueUsername(email)
        val days = r.optString("birthdate")?.toLongOrNull() ?: throw ApiException("birthdate-missing")
        if (s.age(days * 86400) < 18) throw ApiException("birthdate-young")
        if (s.users.values.any { it.email.equals(email, true) || it.pendingEmail.equals(email, true) }) throw ApiException("email-taken")
        val user = UserRecord(s.nextId().toInt(), email, password, username, displayName, days * 86400, s.now())
        user.fields["zodiac"] = zodiac(user.birthday)
        s.users[user.id] = user
        s.sendConfirmation(user, email)
        s.openSession(user)
    }
    routes["v1/auth/login"] = { r ->
        val s = r.state
        r.deviceToken()
        val login = r.optString("login") ?: r.optString("email") ?: throw ApiException("email-missing")
        val password = r.optString("password") ?: throw ApiException("password-missing")
        val user = s.userByLogin(login)?.takeIf { it.password == password } ?: throw ApiException("credentials")
        s.openSession(user)
    }
    // Ending a session that has already ended succeeds, so the app can always sign out.
    routes["v1/auth/logout"] = { r ->
        r.state.sessions.remove(r.optString("auth_token") ?: throw ApiException("authentication-missing"))
        null
    }
    routes["v1/user/initpasswordreset"] = { r ->
        val s = r.state
        r.deviceToken()
        val user = s.userByLogin(r.string("login")) ?: throw ApiException("email-invalid")
        val code = s.newCode()
        s.resetCodes[user.id] = code
        s.sendMail(user.email, "reset", code, "")
        null
    }
    routes["v1/auth/reset"] = { r ->
        val s = r.state
        r.deviceToken()
        val login = r.optString("login") ?: r.optString("email") ?: throw ApiException("email-missing")
        val user = s.userByLogin(login) ?: throw ApiException("email-invalid")
        val code = r.optString("code") ?: throw ApiException("code-missing")
        if (s.resetCodes[user.id] != code) throw ApiException("code-unknown")
        user.password = checkPassword(r.optString("new_password"), "newpassword")
        s.resetCodes.remove(user.id)
        s.openSession(user)
    }
    routes["v1/user/send_email_code"] = { r ->
        val user = r.user()
        if (user.emailConfirmed && user.pendingEmail == null) throw ApiException("email-confirmed")
        r.state.sendConfirmation(user, user.pendingEmail ?: user.email)
        null
    }
    routes["v1/user/confirm_email"] = { r ->
        val s = r.state
        val user = if (r.optString("auth_token") != null) {
            r.user()
        } else {
            r.deviceToken()
            val email = checkEmail(r.optString("email"))
            s.users.values.firstOrNull { it.email.equals(email, true) || it.pendingEmail.equals(email, true) } ?: throw ApiException("code-unknown")
        }
        s.confirm(user, r.string("verification_code"), r.optString("hash_code"))
        null
    }
    routes["v1/user/update_email"] = { r ->
        val s = r.state
        val user = r.user()
        val email = checkEmail(r.optString("email"))
        if (user.password != r.optString("password")) throw ApiException("password-invalid")
        if (email.equals(user.email, true)) throw ApiException("email-same")
        if (s.users.values.any { it !== user && (it.email.equals(email, true) || it.pendingEmail.equals(email, true)) }) throw ApiException("email-taken")
        user.pendingEmail = email
        s.sendConfirmation(user, email)
        null
    }
    routes["v1/user/update_password"] = { r ->
        val user = r.user()
        if (user.password != r.optString("password")) throw ApiException("password-invalid")
        user.password = checkPassword(r.optString("new_password"), "newpassword")
        null
    }
    routes["v1/user/set_username"] = { r ->
        val user = r.user()
        user.username = r.state.checkUsername(r.optString("username"), user)
        null
    }
    routes["v1/user/delete"] = { r ->
        val user = r.user()
        if (user.password != r.optString("password")) throw ApiException("password-invalid")
        r.state.deleteAccount(user)
        null
    }
    routes["v1/settings/update_setting_data"] = { r ->
        val user = r.user()
        for (key in UserRecord.SETTING_KEYS) r.optBoolean(key)?.let { user.settings[key] = it }
        r.state.userJson(user, user)
    }
    routes["v1/settings/update_setting"] = { r ->
        val user = r.user()
        val value = r.optBoolean("value") ?: throw ApiException("value-invalid")
        when (val name = r.string("name")) {
            "show_age" -> user.showAge = value
            in UserRecord.SETTING_KEYS -> user.settings[name] = value
            else -> throw ApiException("name-invalid")
        }
        r.state.userJson(user, user)
    }
    // One field as `name` and `value`, or any number of fields each under its own key.
    routes["v1/profile/update"] = { r ->
        val user = r.user()
        val fields = r.fields["name"]?.let { name ->
            if (name !in PROFILE_FIELDS && name !in CHOICES) throw ApiException("name-invalid")
            mapOf(name to (r.fields["value"] ?: ""))
        } ?: r.fields
        r.state.updateProfile(user, fields)
        r.state.userJson(user, user)
    }
    routes["v1/profile/online_mode"] = { r ->
        val user = r.user()
        val mode = r.string("mode")
        if (mode !in setOf("online", "date", "now", "invisible")) throw ApiException("mode-invalid")
        user.onlineMode = mode
        r.state.userJson(user, user)
    }
    routes["v1/push/id"] = { r ->
        r.user().pushId = r.string("push_id")
        null
    }
    routes["v1/session/log"] = { r ->
        r.state.sessionLog.add(Triple(r.user().id, r.int("start"), r.int("duration")))
        null
    }
    routes["v1/user/verify_subscription"] = r@{ r ->
        val s = r.state
        val user = r.user()
        val token = r.string("purchase_token")
        // The product is the one the token was issued for; a product_id naming another product fails.
        val product = s.purchaseTokens[token] ?: throw ApiException("purchase-invalid")
        if (r.string("product_id").let { it in PRODUCT_DAYS && it != product }) throw ApiException("purchase-invalid")
        val days = PRODUCT_DAYS[product] ?: throw ApiException("product-unknown")
        // A token counts once; its owner verifying it again (a restore) gets the current expiration.
        when (s.usedPurchaseTokens[token]) {
            user.id -> return@r mapOf("expiration" to user.subscriptionEnd)
            null -> s.usedPurchaseTokens[token] = user.id
            else -> throw ApiException("purchase-invalid")
        }
        val from = maxOf(user.subscriptionEnd ?: 0L, s.now())
        if (!user.subscribed) user.subscriptionStart = s.now()
        user.subscriptionEnd = from + days * 86400_000L
        mapOf("expiration" to user.subscriptionEnd)
    }
    routes["v1/config/client"] = { r ->
        val s = r.state
        r.deviceToken()
        mapOf(
            "image" to mapOf(
                "url" to "${s.baseUrl}images/",
                "min_width" to 100, "min_height" to 100, "max_width" to 8000, "max_height" to 8000,
                "min_crop_size" to 100, "max_crop_size" to 2000,
            ),
            "socket" to mapOf("url" to s.socketHost, "port" to s.socketPort),
            "android" to mapOf("version" to s.androidVersion, "min_version" to s.androidMinVersion),
            "terms_of_service" to "${s.baseUrl}pages/terms",
            "privacy_policy" to "${s.baseUrl}pages/privacy",
            "moderation_policy" to "${s.baseUrl}pages/moderation",
            "features" to mapOf("subscription" to true, "video_call" to true, "hints" to true),
            "agoraid" to s.agoraAppId,
            "ping_url" to "${s.baseUrl}pages/ping",
        )
    }
    routes["v1/config/session"] = { r ->
        val s = r.state
        val user = r.user()
        mapOf(
            "socket_url" to "${s.socketHost}:${s.socketPort}",
            "ping_url" to "${s.baseUrl}pages/ping",
            "agora_id" to s.agoraAppId,
            "features" to mapOf("subscription" to true, "video_call" to true, "hints" to !user.subscribed),
        )
    }
    routes["v1/config/landing"] = { r ->
        r.deviceToken()
        mapOf(
            "background_url" to "${r.state.baseUrl}icons/landing/background.png",
            "background_thumbnail_url" to "${r.state.baseUrl}icons/landing/background_thumbnail.png",
            "slogan_one" to "Meet people near you",
            "slogan_two" to "Chat, like and call",
            "slogan_color" to "#FFFFFF",
        )
    }
    // The app groups choices by `type` and looks each group up by property key, so `type` carries
    // the property and `name` the value's label.
    routes["v1/config/choices"] = { r ->
        CHOICES.flatMap { (property, values) ->
            values.map { (key, label) ->
                mapOf("key" to key, "type" to property, "name" to label, "url" to "${r.state.baseUrl}icons/$property/$key.png")
            }
        }
    }
    routes["v1/users/get"] = { r ->
        val s = r.state
        val viewer = r.user()
        val user = r.optInt("user_id")?.let { s.userById(it) }
            ?: r.optString("username")?.let { name -> s.users.values.firstOrNull { it.username.equals(name, true) } ?: throw ApiException("user-unknown") }
            ?: viewer
        if ((user.id to viewer.id) in s.blocks) throw ApiException("user-unknown")
        s.userJson(user, viewer)
    }
    routes["v1/users/search"] = { r ->
        val s = r.state
        val viewer = r.user()
        val lat = r.optDouble("latitude") ?: viewer.latitude
        val lon = r.optDouble("longitude") ?: viewer.longitude
        val found = s.visibleUsers(viewer).filter { s.matchesFilter(viewer, it, r) }
        val sorted = if (lat != null && lon != null) {
            found.sortedBy { u -> u.latitude?.let { BackendState.distanceKm(lat, lon, it, u.longitude ?: 0.0) } ?: Double.MAX_VALUE }
        } else {
            found.sortedByDescending { it.lastSeen }
        }
        s.page(sorted, r.optInt("page")).map { s.userJson(it, viewer) }
    }
    routes["v1/users/online"] = { r ->
        val s = r.state
        val viewer = r.user()
        val online = s.visibleUsers(viewer).filter { s.onlineStatus(it) == "online" }.sortedByDescending { it.lastSeen }
        s.page(online, r.optInt("page")).map { s.simpleUserJson(it) }
    }
}
