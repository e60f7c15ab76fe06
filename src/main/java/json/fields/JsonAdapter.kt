package json.fields

import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.internal.Streams
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.onesignal.q_2
import types.TypeToken

/**
 * Gson adapter that reads one JSON object field by field through a [JsonFieldReader].
 *
 * A subclass reads its model in [fromReader] (or [parse]); keys it does not read and does not list
 * in [knownFields] are logged, so fields the server adds are noticed. Writing goes through Gson's
 * own adapter for [type].
 */
abstract class JsonAdapter<T>(
    context: q_2,
    type: TypeToken<*>,
) : TypeAdapter<T>() {

    private val parseContext = context

    private val modelType = type

    /**
     * Keys the server sends that this adapter deliberately leaves unread.
     */
    open val knownFields: List<String> = emptyList()

    /**
     * read() asks this function, so overriding either it or the property changes which keys count
     * as known.
     */
    open fun knownFields(): List<String> = knownFields

    /**
     * Gives the element to read, or null to read the value as absent.
     */
    open fun unwrap(json: JsonElement): JsonElement? = json

    open fun fromReader(json: JsonFieldReader): T? = parse(json)

    /**
     * This throws unless a subclass overrides parse or fromReader.
     */
    open fun parse(json: JsonFieldReader): T? =
        throw UnsupportedOperationException("${javaClass.name} reads no $modelType")

    /**
     * Reads the required object [name] of [json] as [type].
     */
    protected fun <V> requireObject(type: Class<V>, json: JsonFieldReader, name: String): V =
        json.requireObject(name, TypeToken(type))

    override fun read(reader: JsonReader): T? {
        // unwrap runs before the null check, so it can turn any element into an absent value.
        val element = unwrap(Streams.parse(reader))
        // A JSON null reads as null without calling fromReader.
        if (element == null || element.isJsonNull) {
            return null
        }
        if (!element.isJsonObject) {
            throw JsonParseException("Expected an object for $modelType but got: $element")
        }
        val fields = JsonFieldReader(parseContext, element.asJsonObject)
        val value = fromReader(fields)
        // This must come after fromReader, which marks each key it asks for. Unread keys are only
        // logged and never fail the parse.
        val unread = fields.unreadFields() - knownFields().toSet()
        if (unread.isNotEmpty()) {
            parseContext.c.debug("Unread fields of $modelType: ${unread.joinToString()}")
        }
        return value
    }

    @Suppress("UNCHECKED_CAST")
    override fun write(out: JsonWriter, value: T?) {
        // The delegate adapter skips factory b, so writing does not loop back into this adapter.
        val delegate = parseContext.a.getDelegateAdapter(parseContext.b, modelType) as TypeAdapter<T>
        delegate.write(out, value)
    }
}
