package network.call

import app.result.Outcome

/**
 * True when the response reports success. The API responses carry their success flag in
 * isFailure (see api.response.DefaultApiResponse), and their data is readable only when it is set.
 */
internal fun Outcome<*, *>.isSuccess(): Boolean = isFailure

/**
 * Data of a successful outcome, typed as the call delivers it.
 */
@Suppress("UNCHECKED_CAST")
internal fun <Data> Outcome<Data, *>.getData(): Data = data as Data

/**
 * Error of a failed outcome, typed as the call delivers it.
 */
@Suppress("UNCHECKED_CAST")
internal fun <Error> Outcome<*, Error>.getError(): Error = error as Error
