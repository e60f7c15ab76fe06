package apiresponse

import com.onesignal.q_2
import core.model.error.ApiError
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import jsontree.JsonElement
import app.logging.Logger
import api.response.DefaultApiResponse
import app.result.Optional
import app.result.Result
import types.TypeToken

/**
 * Json parser that decodes different JSON structures.
 *
 * If the key "data" is absent, this parser returns an empty list or map
 * when the data type is a list or a map.
 *
 * Success:
 *
 * > { "success": true, "data": { ... } }
 *
 * Error:
 *
 * > { "success": false, "error": "..." }
 */
class ApiResponseParserWithDefaults<Data : Any?>(
        private val context: q_2,
        private val dataType: TypeToken<Data>,
        private val errorParser: (String?) -> ApiError,
        private val dataMapper: ((JsonElement) -> JsonElement?)?
) : JsonAdapter<Result<Data, ApiError>>(
        context,
        TypeToken.getParameterized(Result::class.java, dataType.type, ApiError::class.java)
) {
    override val knownFields = listOf("status_code")
    override fun unwrap(json: JsonElement): JsonElement? {
        // When dataMapper returns null, or none is given, the untouched JSON is parsed.
        return dataMapper?.invoke(json) ?: json
    }

    override fun fromReader(json: JsonFieldReader) = run {
        val success = json.requireBoolean("success")

        if (success) {
            // A null or unparsable "data" falls back to an empty list or map for those raw types;
            // any other type fails.
            val data: Data =
                    json.optObject("data", dataType) ?:

                    /**
                     * Empty data could be because we failed to parse the data,
                     * or else there wasn't any given. Let's check if we know
                     * what to do with no data.
                     */

                    when (dataType.rawType) {
                        List::class.java -> emptyList<Any>() as Data
                        Map::class.java -> emptyMap<Any, Any>() as Data
                        else -> null
                    } ?: run {
                        // failMissing reports the missing field; the throw ensures this branch
                        // never yields a value even if it returns.
                        json.failMissing("data")
                        throw NullPointerException()
                    }

            DefaultApiResponse<Data, ApiError>(
                    success = true,
                    data = Optional(data)
            )
        } else {
            // A missing "error" still reaches errorParser as null, so an ApiError is always
            // produced.
            val errorCode = json.optString("error")
            val error = errorParser(errorCode)

            // A null code and an unrecognised code are both logged but still returned as failures.
            if (errorCode == null) {
                (context.c as Logger).warn("Api error is null.")
            } else if (error is ApiError.Unknown) {
                (context.c as Logger).warn("Unknown api error: $errorCode")
            }

            DefaultApiResponse<Data, ApiError>(
                    success = false,
                    error = Optional(error)
            )
        }
    }
}
