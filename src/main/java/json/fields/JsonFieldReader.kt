package json.fields

import app.logging.Logger
import app.result.Keyed
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.onesignal.q_2
import types.TypeToken

/**
 * Reads the fields of one JSON object.
 *
 * `opt*` readers give null for a field that is absent or null, `require*` readers fail the parse
 * for one. A field holding the wrong kind of value fails the parse, or is logged and read as absent
 * when [context] is lenient. Nested objects are read by the adapters of [context]'s Gson.
 *
 * [path] is where the object sits in the document (e.g. "profile"), used in messages.
 */
class JsonFieldReader(
    val context: q_2,
    val json: JsonObject,
    private val path: String = "",
) {
    /**
     * Filled by field(), so a key counts as read once asked for, even if its value was null or of
     * the wrong kind.
     */
    private val readFields = HashSet<String>()

    private val logger: Logger
        get() = context.c

    fun fieldPath(name: String): String = if (path.isEmpty()) name else "$path.$name"

    /**
     * Keys of the object that no reader has asked for.
     */
    fun unreadFields(): Set<String> = json.keySet() - readFields

    private fun field(name: String): JsonElement? {
        readFields.add(name)
        // A JSON null reads as absent, like a missing key.
        return json.get(name)?.takeUnless { it.isJsonNull }
    }

    /**
     * This returns null only when context.d is set and throws otherwise. The message shows the raw
     * value, e.g. "profile.age is not an integer: 2.5".
     */
    private fun <V> wrongValue(name: String, expected: String): V? {
        val message = "${fieldPath(name)} is not $expected: ${json.get(name)}"
        if (context.d) {
            logger.warn(message)
            return null
        }
        throw JsonParseException(message)
    }

    /**
     * Arrays and objects count as wrong values here, even for the opt readers.
     */
    private fun primitive(name: String): JsonPrimitive? =
        field(name)?.let { it as? JsonPrimitive ?: wrongValue(name, "a value") }

    fun optString(name: String): String? =
        primitive(name)?.let { if (it.isString) it.asString else wrongValue(name, "a string") }

    fun requireString(name: String): String = optString(name) ?: failMissing(name)

    /**
     * Takes true and false, also when sent as strings.
     */
    fun optBoolean(name: String): Boolean? =
        primitive(name)?.let {
            when {
                it.isBoolean -> it.asBoolean
                // Only the exact lowercase strings are taken, so "True" or "1" is a wrong value.
                it.isString && it.asString == "true" -> true
                it.isString && it.asString == "false" -> false
                else -> wrongValue(name, "a boolean")
            }
        }

    fun requireBoolean(name: String): Boolean = optBoolean(name) ?: failMissing(name)

    private fun number(name: String): Number? =
        primitive(name)?.let {
            when {
                it.isNumber -> it.asNumber
                // Numbers sent as strings are taken, e.g. "42". Text that is not a number is a
                // wrong value.
                it.isString -> it.asString.toBigDecimalOrNull() ?: wrongValue(name, "a number")
                else -> wrongValue(name, "a number")
            }
        }

    fun optInt(name: String): Int? =
        number(name)?.let { n ->
            val value = n.toDouble()
            // The check goes through Double, so 3.0 gives 3, while 2.5 and 3000000000 are wrong
            // values.
            if (value % 1.0 == 0.0 && value >= Int.MIN_VALUE && value <= Int.MAX_VALUE) {
                value.toInt()
            } else {
                wrongValue(name, "an integer")
            }
        }

    fun requireInt(name: String): Int = optInt(name) ?: failMissing(name)

    fun optDouble(name: String): Double? = number(name)?.toDouble()

    fun requireDouble(name: String): Double = optDouble(name) ?: failMissing(name)

    /**
     * A whole number; when [positiveOnly], zero and negative values are logged and read as absent.
     */
    fun parseLong(name: String, positiveOnly: Boolean = true): Long? =
        number(name)?.let { n ->
            val value = n.toDouble()
            when {
                // A fraction is a wrong value. With positiveOnly, 0 and negatives are logged and
                // read as absent, and never throw even when not lenient. The result comes from n,
                // not from the Double.
                value % 1.0 != 0.0 -> wrongValue(name, "a whole number")
                positiveOnly && value <= 0.0 -> {
                    logger.warn("${fieldPath(name)} is not positive: $value")
                    null
                }
                else -> n.toLong()
            }
        }

    /**
     * A point in time as sent by the server, in milliseconds since the epoch.
     */
    fun optMillis(name: String, positiveOnly: Boolean = true): Long? = parseLong(name, positiveOnly)

    /**
     * A date as a count of days since the epoch.
     */
    fun optDays(name: String): Int? = optInt(name)

    /**
     * Matches the value against each constant's [Keyed] key, or else its name, ignoring case.
     * An unknown value is logged and read as absent.
     */
    fun <E : Enum<E>> optEnum(name: String, type: Class<E>): E? {
        val value = optString(name) ?: return null
        // A Keyed key must match exactly, while the name ignores case, so "active" matches a
        // constant named ACTIVE.
        val constant = type.enumConstants.firstOrNull {
            (it as? Keyed)?.key == value || it.name.equals(value, ignoreCase = true)
        }
        // An unknown value is only logged, even when not lenient, so a value the server adds does
        // not fail the parse.
        if (constant == null) {
            logger.warn("${fieldPath(name)} has an unknown ${type.simpleName} value: $value")
        }
        return constant
    }

    /**
     * field() is asked again to tell a missing value, which fails as missing, from an unknown one,
     * which fails as invalid.
     */
    fun <E : Enum<E>> requireEnum(name: String, type: Class<E>): E =
        optEnum(name, type) ?: if (field(name) == null) failMissing(name) else failInvalidType(name)

    inline fun <reified E : Enum<E>> optEnum(name: String): E? = optEnum(name, E::class.java)

    inline fun <reified E : Enum<E>> requireEnum(name: String): E = requireEnum(name, E::class.java)

    fun optNestedReader(name: String): JsonFieldReader? =
        field(name)?.let {
            if (it.isJsonObject) {
                // The nested reader tracks its own read keys. Its unread keys are not included in
                // this reader's unreadFields.
                JsonFieldReader(context, it.asJsonObject, fieldPath(name))
            } else {
                wrongValue(name, "an object")
            }
        }

    fun requireNestedReader(name: String): JsonFieldReader = optNestedReader(name) ?: failMissing(name)

    private fun <V> read(name: String, element: JsonElement, type: TypeToken<V>): V? =
        try {
            // Any runtime failure of the nested adapter is rethrown as JsonParseException with the
            // field path, which is what readOrNull catches.
            context.a.getAdapter(type).fromJsonTree(element)
        } catch (e: RuntimeException) {
            throw JsonParseException("Invalid ${fieldPath(name)}: ${e.message}", e)
        }

    fun <V> optObject(name: String, type: TypeToken<V>): V? = field(name)?.let { read(name, it, type) }

    fun <V> requireObject(name: String, type: TypeToken<V>): V = optObject(name, type) ?: failMissing(name)

    fun <V> requireTyped(name: String, type: TypeToken<V>): V = requireObject(name, type)

    inline fun <reified V> optObject(name: String): V? = optObject(name, TypeToken(V::class.java))

    inline fun <reified V> requireObject(name: String): V = requireObject(name, TypeToken(V::class.java))

    /**
     * Like [optObject], but a value that fails to parse is logged and read as absent.
     */
    fun <V> readOrNull(name: String, type: TypeToken<V>): V? =
        try {
            optObject(name, type)
        } catch (e: JsonParseException) {
            logger.warn(e.message ?: "Invalid ${fieldPath(name)}")
            null
        }

    /**
     * The items of array [name] read as [type]; an absent array is empty and null items are left
     * out.
     */
    fun <V> getList(name: String, type: Class<V>): List<V> {
        val element = field(name) ?: return emptyList()
        if (!element.isJsonArray) {
            // When lenient, a non-array gives an empty list.
            return wrongValue(name, "an array") ?: emptyList()
        }
        val token = TypeToken(type)
        // A failing item fails the whole list, and its error names the array's field, not the
        // index.
        return element.asJsonArray.mapNotNull { item ->
            item.takeUnless { it.isJsonNull }?.let { read(name, it, token) }
        }
    }

    inline fun <reified V> getList(name: String): List<V> = getList(name, V::class.java)

    /**
     * The message carries the full path, e.g. "Missing profile.headline".
     */
    fun failMissing(name: String): Nothing =
        throw JsonParseException("Missing ${fieldPath(name)}")

    fun throwMissingField(name: String): Nothing = failMissing(name)

    fun failInvalidType(name: String): Nothing =
        throw JsonParseException("Invalid ${fieldPath(name)}: ${json.get(name)}")

    fun throwInvalidField(name: String): Nothing = failInvalidType(name)

    fun warnMissingField(name: String) {
        logger.warn("Missing ${fieldPath(name)}")
    }
}
