package api.response

import app.result.Optional
import app.result.Result

/**
 * Passes success as the isSuccess argument; the matching Optional must be supplied or construction
 * throws.
 */
class DefaultApiResponse<Data, Error>(
    success: Boolean,
    data: Optional<Data>? = null,
    error: Optional<Error>? = null
) : ApiResponseImpl<Data, Error>(success, data, error), Result<Data, Error>
