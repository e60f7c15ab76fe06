/*
 * Reads either an image record or the client configuration, chosen by the type number given at
 * construction: 0 builds an Image and 1 a ClientConfig. The same number also picks the TypeToken
 * passed to the JsonAdapter base and the list of known fields. For the config, each nested object
 * is read through a child reader by the extension parsers below. Each of these returns null when
 * its required fields are missing, so a partial config still parses.
 */
package app.json

import app.config.AppConfig
import app.config.ClientConfig
import app.config.Features
import app.config.ImageConfig
import app.config.Policies
import app.config.SocketConfig
import app.events2.AccessStatus
import app.logging.Logger
import app.media.Image
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import types.TypeToken

class ConfigJsonParser(private val logger: q_2, private val type: Int) :
        JsonAdapter<Any>(logger, typeFor(type)) {
    /**
     * Computed once from the type; knownFields returns it unchanged whatever the type.
     */
    private val keys = keysFor(type)

    override fun knownFields(): List<String> {
        return when (type) {
            0 -> keys
            else -> keys
        }
    }

    override fun fromReader(reader: JsonFieldReader): Any? {
        return when (type) {
            0 -> {
                // A missing id logs a warning and becomes "no_id". original falls back to
                // thumbnail_full and then to thumbnail, so a record with only thumbnail uses that
                // URL for both fields.
                Image(
                        id = reader.optString("id") ?: let {
                            (logger.c as Logger).warn("Image without id.")
                            "no_id"
                        },
                        original = reader.optString("original") ?: reader.optString("thumbnail_full") ?: reader.optString("thumbnail"),
                        thumbnail = reader.optString("thumbnail"),
                        preview = reader.optString("thumbnail_full"),
                        moderation = reader.optEnum<AccessStatus>("moderation_status"),
                        cropped = reader.optBoolean("cropped") ?: false,
                        blurred = reader.optBoolean("blurred") ?: false,
                        placeholder = reader.optBoolean("placeholder") ?: false
                )
            }
            else -> {
                // Policies is always built, even when all three URLs are absent. image, socket and
                // app are null when their nested object is missing.
                ClientConfig(
                        image = reader.optNestedReader("image")?.parseImageConfig(),
                        socket = reader.optNestedReader("socket")?.parseSocketConfig(),
                        app = reader.optNestedReader("android")?.parseAndroidConfig(),
                        policies = Policies(
                                termsOfServiceUrl = reader.optString("terms_of_service"),
                                privacyPolicyUrl = reader.optString("privacy_policy"),
                                moderationPolicyUrl = reader.optString("moderation_policy")
                        ),
                        features = reader.optObject<Features>("features"),
                        agoraId = reader.optString("agoraid"),
                        pingUrl = reader.optString("ping_url"))
            }
        }
    }

    /**
     * Returns null when there is no version. A min_version above version is logged and lowered to
     * it: version 40 with min 45 gives AppConfig(40, 40). A missing min becomes 0.
     */
    fun JsonFieldReader.parseAndroidConfig(): AppConfig? {
        val version = parseLong("version", false)
        val min = parseLong("min_version", false)?.let { min ->
            version?.let { ver ->
                if (min > ver) {
                    (logger.c as Logger).warn("Minimum app version is greater than version: $json")
                    ver
                } else min
            } ?: min
        }
        return version?.let { AppConfig(it, min ?: 0) }
    }

    /**
     * Returns null without a url; each size bound stays null on its own when absent.
     */
    fun JsonFieldReader.parseImageConfig(): ImageConfig? {
        return optString("url")?.let {
            ImageConfig(
                    url = it,
                    minWidth = optInt("min_width"),
                    minHeight = optInt("min_height"),
                    maxWidth = optInt("max_width"),
                    maxHeight = optInt("max_height"),
                    minCropSize = optInt("min_crop_size"),
                    maxCropSize = optInt("max_crop_size")
            )
        }
    }

    /**
     * Needs both url and port; if either is missing the result is null.
     */
    fun JsonFieldReader.parseSocketConfig(): SocketConfig? {
        val url = optString("url")
        val port = optInt("port")
        return if (url != null && port != null)
            SocketConfig(
                    url = url,
                    port = port
            ) else null
    }

    companion object {
        private fun keysFor(int: Int): List<String> {
            return when (int) {
                1 -> listOf("facebook_login")
                else -> listOf("pid")
            }
        }

        private fun typeFor(int: Int): TypeToken<out Any> {
            return when (int) {
                1 -> TypeToken(ClientConfig::class.java)
                else -> TypeToken(Image::class.java)
            }
        }
    }
}
