/*
 * Decodes a response envelope whose required boolean "success" picks the branch: success wraps the
 * optional "data" object read as dataType, failure wraps the ApiError that errorParser builds from
 * the optional "error" string. Each branch returns an ApiResponseImpl with only one of data or
 * error set.
 */
package apiresponse

import com.onesignal.q_2
import core.model.error.ApiError
import json.fields.JsonAdapter
import json.fields.JsonFieldReader
import app.logging.Logger
import api.response.ApiResponseImpl
import app.result.Optional
import app.result.Outcome
import types.TypeToken

/**
 * Json parser that decodes different JSON structures.
 *
 * Success:
 *
 * > { "success": true, "data": { ... } }
 *
 * Error:
 *
 * > { "success": false, "error": "..." }
 */
class ApiResponseParser<Data : Any?>(
        private val context: q_2,
        private val dataType: TypeToken<Data>,
        private val errorParser: (String?) -> ApiError
) : JsonAdapter<Outcome<Data, ApiError>>(
        context,
        TypeToken.getParameterized(Outcome::class.java, dataType.type, ApiError::class.java)
) {
    override val knownFields = listOf("status_code")
    override fun fromReader(json: JsonFieldReader) = run {
        val success = json.requireBoolean("success")

        if (success) {
            // Whatever optObject returns is wrapped unchanged, with no fallback value when "data"
            // is absent.
            val data = json.optObject("data", dataType)

            ApiResponseImpl<Data, ApiError>(
                    isSuccess = true,
                    optionalData = Optional(data),
                    optionalError = null
            )
        } else {
            val errorCode = json.optString("error")
            // errorParser runs before the null check, so it receives null when "error" is missing
            // and must handle that case itself.
            val error = errorParser(errorCode)

            // A missing code or an ApiError.Unknown result only logs a warning, and the failure
            // result is still returned.
            if (errorCode == null) {
                (context.c as Logger).warn("Api error is null.")
            } else if (error is ApiError.Unknown) {
                (context.c as Logger).warn("Unknown api error: $errorCode")
            }

            ApiResponseImpl<Data, ApiError>(
                    isSuccess = false,
                    optionalData = null,
                    optionalError = Optional(error)
            )
        }
    }
}
