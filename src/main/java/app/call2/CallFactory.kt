/*
 * Declares how an ApiCall is built from a retrofit request, a converter to Outcome, a retry policy
 * and an error value, and how API interfaces are created.
 */
package app.call2

import app.result.Outcome
import retrofit2.Call as b_2

public interface CallFactory<Params> {

  fun <Data, Error, Response: Any?> create(
    request: (Params) -> b_2<Response>,
    converter: (Response) -> Outcome<Data, Error>,
    retryPolicy: (Error, Int, (Boolean) -> Unit) -> Unit,
    error: Error
  ): ApiCall<Data, Error>

  fun <Api> createApi(type: Class<Api>, resolveDebugUrl: Boolean = false): Api
}
