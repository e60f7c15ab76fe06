package network.call

import app.result.Outcome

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
