/*
 * Nullable field readers that treat unusable values as absent: a ModeratedText with a null value,
 * or an empty string.
 */
package app.gson

import app.model.ModeratedText
import com.google.gson.reflect.TypeToken
import json.fields.JsonFieldReader
import texts.readString

fun JsonFieldReader.readUserOrNull(name: String): ModeratedText? =
    readOrNull(name, TypeToken.get(ModeratedText::class.java))
        ?.takeIf { it.value != null }

fun JsonFieldReader.readStringOrNull(name: String): String? =
    readString(name)
        ?.takeIf { it.isNotEmpty() }
