// Part of the stand-in for the app's backend server: image uploads, photo albums and album access.
package backend

private const val MIN_SIZE = 100
private const val MAX_SIZE = 8000

/** Width and height from a PNG or JPEG header, or null for any other format. */
private fun imageSize(bytes: ByteArray): Pair<Int, Int>? {
    fun u8(i: Int) = bytes[i].toInt() and 0xff
    fun u16(i: Int) = (u8(i) shl 8) or u8(i + 1)
    if (bytes.size >= 24 && u8(0) == 0x89 && u8(1) == 'P'.code && u8(2) == 'N'.code && u8(3) == 'G'.code) {
        return ((u16(16) shl 16) or u16(18)) to ((u16(20) shl 16) or u16(22))
    }
    if (bytes.size >= 4 && u8(0) == 0xff && u8(1) == 0xd8) {
        var i = 2
        while (i + 9 < bytes.size) {
            if (u8(i) != 0xff) return null
            val marker = u8(i + 1)
            if (marker in 0xc0..0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                return u16(i + 7) to u16(i + 5)
            }
            i += 2 + u16(i + 2)
        }
    }
    return null
}

/** Checks and stores the uploaded `file` part, with the error codes of ImageFile. */
fun ApiRequest.storeImage(owner: UserRecord): Image {
    val upload = files["file"] ?: files.values.firstOrNull() ?: throw ApiException("imagefile-missing")
    if (upload.bytes.isEmpty()) throw ApiException("imagefile-missing")
    val (width, height) = imageSize(upload.bytes) ?: throw ApiException("imagefile-unknown-format")
    if (width < MIN_SIZE) throw ApiException("imagefile-width-small")
    if (height < MIN_SIZE) throw ApiException("imagefile-height-small")
    if (width > MAX_SIZE) throw ApiException("imagefile-width-large")
    if (height > MAX_SIZE) throw ApiException("imagefile-height-large")
    val type = if (upload.bytes[0] == 0x89.toByte()) "image/png" else "image/jpeg"
    val image = Image(state.nextId(), owner.id, upload.bytes, type, width, height)
    state.images[image.id] = image
    return image
}

private fun ApiRequest.ownAlbum(user: UserRecord): Album =
    user.albums.firstOrNull { it.id == string("album_id") } ?: throw ApiException("album-unknown")

private fun BackendState.albumById(id: String): Album =
    users.values.flatMap { it.albums }.firstOrNull { it.id == id } ?: throw ApiException("album-unknown")

private fun BackendState.accessJson(access: AlbumAccessRecord, viewer: UserRecord): Map<String, Any?> {
    val received = access.album.ownerId == viewer.id
    val other = users[if (received) access.requesterId else access.album.ownerId]
    return mapOf(
        "id" to access.id,
        "album_id" to access.album.id,
        "user" to other?.let { simpleUserJson(it) },
        "access" to access.status,
        "album_name" to access.album.name,
        "created_at" to access.created,
        "direction" to if (received) "received" else "sent",
    )
}

/** Grants or denies [userId] access to an album of [owner], telling that user. */
private fun ApiRequest.decide(status: String): Any? {
    val s = state
    val owner = user()
    val album = ownAlbum(owner)
    val requester = s.userById(int("user_id"))
    val access = s.accesses.lastOrNull { it.album === album && it.requesterId == requester.id }
        ?: AlbumAccessRecord(s.nextId(), album, requester.id, status, s.now()).also { s.accesses.add(it) }
    access.status = status
    s.notify(requester.id, "album_access", mapOf("user" to s.simpleUserJson(owner), "album_id" to album.id, "album_name" to album.name, "status" to status))
    return null
}

fun albumRoutes(routes: MutableMap<String, Handler>) {
    routes["v1/upload/avatar"] = { r ->
        val s = r.state
        val user = r.user()
        val image = r.storeImage(user)
        user.avatar?.let { s.images.remove(it.id) }
        user.avatar = image
        s.notify(user.id, "avatar_moderation", mapOf("image_id" to image.id, "thumbnail" to "${s.baseUrl}images/${image.id}", "status" to image.moderation))
        s.userJson(user, user)
    }
    routes["v1/upload/album_image"] = { r ->
        val s = r.state
        val user = r.user()
        val album = r.ownAlbum(user)
        val replaced = r.optString("image_id")?.let { id -> album.images.firstOrNull { it.id == id } ?: throw ApiException("image-unknown") }
        val image = r.storeImage(user)
        if (replaced != null) {
            album.images[album.images.indexOf(replaced)] = image
            s.images.remove(replaced.id)
        } else {
            album.images.add(image)
        }
        s.notify(user.id, "image_moderation", mapOf("image_id" to image.id, "thumbnail" to "${s.baseUrl}images/${image.id}", "album_id" to album.id, "status" to image.moderation))
        s.userJson(user, user)
    }
    routes["v1/upload/replace_image"] = { r ->
        val s = r.state
        val user = r.user()
        val id = r.string("image_id")
        val album = user.albums.firstOrNull { album -> album.images.any { it.id == id } } ?: throw ApiException("image-unknown")
        val image = r.storeImage(user)
        // The app replaces a photo only with its cropped version.
        image.cropped = true
        album.images[album.images.indexOfFirst { it.id == id }] = image
        s.images.remove(id)
        s.notify(user.id, "image_moderation", mapOf("image_id" to image.id, "thumbnail" to "${s.baseUrl}images/${image.id}", "album_id" to album.id, "status" to image.moderation))
        s.userJson(user, user)
    }
    routes["v1/upload/verification"] = { r ->
        val user = r.user()
        user.verificationImage = r.storeImage(user)
        user.verificationStatus = "pending"
        r.state.userJson(user, user)
    }
    routes["v1/upload/chat_image"] = { r ->
        val s = r.state
        val user = r.user()
        val partner = s.userById(r.int("user_id"))
        if (partner.id == user.id) throw ApiException("user-self")
        s.sendMessage(user, partner, null, r.storeImage(user), r.optString("reply_to"))
    }
    routes["v1/album/delete_image"] = { r ->
        val s = r.state
        val user = r.user()
        val id = r.string("image_id")
        if (user.avatar?.id == id) {
            user.avatar = null
            user.albums.forEach { album -> album.images.removeIf { it.id == id } }
        } else {
            user.albums.firstOrNull { album -> album.images.removeIf { it.id == id } } ?: throw ApiException("image-unknown")
        }
        s.images.remove(id)
        s.userJson(user, user)
    }
    routes["v1/album/reorder_image"] = { r ->
        val user = r.user()
        val album = r.ownAlbum(user)
        val order = r.string("image_order").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (order.toSet() != album.images.map { it.id }.toSet() || order.size != album.images.size) throw ApiException("image_order-invalid")
        val byId = album.images.associateBy { it.id }
        album.images.clear()
        order.mapTo(album.images) { byId.getValue(it) }
        // The first photo of a public album is the profile photo: the app sets one by moving it first.
        if (!album.isPrivate) user.avatar = album.images.firstOrNull() ?: user.avatar
        r.state.userJson(user, user)
    }
    routes["v1/album/move"] = { r ->
        val user = r.user()
        val target = r.ownAlbum(user)
        val id = r.string("image_id")
        val source = user.albums.firstOrNull { album -> album.images.any { it.id == id } } ?: throw ApiException("image-unknown")
        if (source !== target) {
            val image = source.images.first { it.id == id }
            source.images.remove(image)
            target.images.add(image)
        }
        r.state.userJson(user, user)
    }
    routes["v1/album/request_access"] = { r ->
        val s = r.state
        val user = r.user()
        val album = s.albumById(r.string("album_id"))
        val owner = s.userById(album.ownerId)
        if (owner.id == user.id || !album.isPrivate) throw ApiException("album-invalid")
        if (s.isBlocked(owner.id, user.id)) throw ApiException("user-blocked")
        val access = s.accesses.lastOrNull { it.album === album && it.requesterId == user.id }
        if (access?.status != "accepted" && access?.status != "pending") {
            if (access == null) s.accesses.add(AlbumAccessRecord(s.nextId(), album, user.id, "pending", s.now())) else access.status = "pending"
            s.notify(owner.id, "album_request", mapOf("user" to s.simpleUserJson(user), "album_id" to album.id, "album_name" to album.name))
        }
        null
    }
    routes["v1/album/grant_access"] = { r -> r.decide("accepted") }
    routes["v1/album/deny_access"] = { r -> r.decide("denied") }
    routes["v1/album/reset_access"] = { r ->
        val user = r.user()
        val id = r.string("access_id")
        if (!r.state.accesses.removeIf { it.id == id && (it.requesterId == user.id || it.album.ownerId == user.id) }) throw ApiException("access-unknown")
        null
    }
    routes["v1/album/list_access"] = { r ->
        val s = r.state
        val user = r.user()
        val album = s.albumById(r.string("album_id"))
        s.accesses.filter { it.album === album && (album.ownerId == user.id || it.requesterId == user.id) }
            .sortedByDescending { it.created }.map { s.accessJson(it, user) }
    }
    routes["v1/album/list_own_access"] = { r ->
        val s = r.state
        val user = r.user()
        // The requests the user sent to other users' albums, as the app's "sent requests" tab lists them.
        s.accesses.filter { it.requesterId == user.id }.sortedByDescending { it.created }.map { s.accessJson(it, user) }
    }
}
