package readers

import json.fields.JsonFieldReader
import types.TypeToken

/**
 * Reads the required object [name] of [json] as [type].
 */
fun <T> readObject(type: Class<T>, json: JsonFieldReader, name: String): T =
    json.requireObject(name, TypeToken(type))
