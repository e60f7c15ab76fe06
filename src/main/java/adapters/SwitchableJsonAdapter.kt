/*
 * Parses either a SessionConfig or a SimpleUser from one reader, with the choice fixed by the
 * constructor's type: 0 gives SessionConfig and 1 gives SimpleUser. The same type picks both the
 * TypeToken handed to the JsonAdapter base and the branch in fromReader. Features and the display
 * name are delegated to nested optObject reads, and avatar fields go through readAvatar.
 */
package adapters

import app.config.Features
import app.config.SessionConfig
import app.logging.Logger
import app.media.Image
import app.model.ModeratedText
import app.model.OnlineStatus
import app.model.VisibilityMode
import app.profile3.SimpleUser
import avatars.AvatarSource
import avatars.UrlAvatar
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import types.TypeToken

class SwitchableJsonAdapter(
    private val factory: q_2,
    private val type: Int
) : JsonAdapter<Any>(
    factory,
    TypeToken(
        when (type) {
            1 -> SimpleUser::class.java
            else -> SessionConfig::class.java
        }
    )
) {
    override fun fromReader(reader: JsonFieldReader): Any? =
        when (type) {
            0 -> SessionConfig(
                socketUrl = reader.optString("socket_url"),
                pollUrl = reader.optString("ping_url"),
                agoraAppId = reader.optString("agora_id"),
                features = reader.optObject("features", TypeToken(Features::class.java)),
            )
            else -> SimpleUser(
                id = reader.requireInt("id"),
                avatar = reader.readAvatar(),
                largeAvatar = reader.optString("avatar_large") ?: reader.readAvatar(),
                hasAvatar = reader.optBoolean("has_avatar") ?: false,
                username = reader.optString("username"),
                displayName = reader.optObject(
                    "displayname",
                    TypeToken(ModeratedText::class.java),
                ),
                onlineState = reader.optEnum("online_status", OnlineStatus::class.java),
                onlineMode = reader.optEnum("online_sign", VisibilityMode::class.java),
                age = reader.optInt("age"),
                subscribed = reader.optBoolean("subscribed") ?: false,
                lastSeen = reader.optMillis("last_seen"),
                registrationDate = reader.optMillis("registered_at"),
                verified = reader.optBoolean("verified") ?: false,
            )
        }

    // Reads avatar as an AvatarSource first, and only a UrlAvatar yields its url directly. Any
    // other result, a missing avatar included, logs a warning and re-reads the same field as an
    // Image, returning its thumbnail or null.
    fun JsonFieldReader.readAvatar(): String? {
        val avatar = optObject("avatar", TypeToken(AvatarSource::class.java))
        return when {
            avatar is UrlAvatar -> avatar.url()
            else -> {
                (factory.c as Logger).warn(
                    "${Image::class.java.simpleName} type avatar in " +
                            SimpleUser::class.java.simpleName
                )
                optObject("avatar", TypeToken(Image::class.java))?.thumbnail
            }
        }
    }
}
