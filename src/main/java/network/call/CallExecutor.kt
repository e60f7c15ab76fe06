package network.call

import app.call2.ApiCall
import app.call2.CallFactory
import app.result.Outcome
import retrofit2.Call

/**
 * Builds API calls whose response body is itself an outcome, so a single retry handler and default
 * error serve every call.
 */
class CallExecutor<SessionParams, Error>(
    val session: CallFactory<SessionParams>,
    val retryHandler: (Error, Int, (Boolean) -> Unit) -> Unit,
    val defaultError: Error
) {

    fun <Data, Response : Outcome<Data, Error>> execute(
        call: (SessionParams) -> Call<Response>
    ): ApiCall<Data, Error> {
        // the response body already is the outcome, so it is passed through unchanged
        return session.create(call, { it }, retryHandler, defaultError)
    }
}
