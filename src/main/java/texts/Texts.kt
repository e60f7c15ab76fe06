package texts

import app.model.ModeratedText
import json.fields.JsonFieldReader
import types.TypeToken

/**
 * A free-form profile value as text: a number or boolean is taken as written and an empty string
 * is kept; any other value is logged and read as absent, so one odd field does not fail a profile.
 */
fun JsonFieldReader.readString(name: String): String? =
    readOrNull(name, TypeToken(String::class.java))

/**
 * A user-written text with its moderation state; a value that fails to parse is logged and read as
 * absent.
 */
fun JsonFieldReader.readModeratedText(name: String): ModeratedText? =
    readOrNull(name, TypeToken(ModeratedText::class.java))
