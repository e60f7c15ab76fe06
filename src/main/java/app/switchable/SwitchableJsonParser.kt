package app.switchable

import app.events2.AccessStatus
import app.model.ModeratedText
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.onesignal.q_2
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import subscription.Subscription
import types.TypeToken

/**
 * type picks the model: 1 reads a ModeratedText, any other value a Subscription.
 */
class SwitchableJsonParser(
    context: q_2,
    private val type: Int,
) : JsonAdapter<Any>(
    context,
    when (type) {
        /**
         * The token is picked once, in the constructor; type cannot change later.
         */
        1 -> TypeToken(ModeratedText::class.java)
        else -> TypeToken(Subscription::class.java)
    }
) {
    /**
     * A text sent as a bare string is read as that value with no moderation state.
     */
    override fun unwrap(json: JsonElement): JsonElement? =
        if (type == 1 && json.isJsonPrimitive) {
            // "hi" becomes {"value": "hi"}, so fromReader reads both forms the same way.
            JsonObject().apply { add("value", json) }
        } else {
            json
        }

    override fun fromReader(json: JsonFieldReader): Any? =
        when (type) {
            1 -> ModeratedText(
                value = json.optString("value"),
                moderation = json.optEnum("moderation", AccessStatus::class.java),
            )
            else -> Subscription(
                expiration = json.parseLong("expiration") ?: json.failMissing("expiration"),
            )
        }
}
