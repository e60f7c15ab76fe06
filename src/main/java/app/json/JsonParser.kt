package app.json

import app.json3.JsonException
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Reads JSON text into the app's models; malformed or unreadable text throws [JsonException].
 */
class JsonParser(private val gson: Gson) {

    /**
     * Gives null for the text "null" or an empty text.
     */
    fun <T> parse(text: String, type: Class<T>): T? =
        try {
            gson.fromJson(text, type)
        } catch (e: JsonParseException) {
            throw JsonException("Could not read ${type.simpleName}: ${e.message}")
        } catch (e: IllegalStateException) {
            throw JsonException("Could not read ${type.simpleName}: ${e.message}")
        }
}
