/*
 * BaseCall that fetches its parameters asynchronously, enqueues a Retrofit call built from them,
 * and passes the outcome to a ResultCallback. Retries are decided by the supplied error handler.
 */
package network.call

import app.call2.BaseCall
import app.logging.Logger
import app.result.Outcome
import retrofit2.Call

class RequestDataSource<Params, Data, Error, R> constructor(
    val getParams: ((Params) -> Unit) -> Unit,
    val callFactory: (Params) -> Call<R>,
    val mapper: (R?) -> Outcome<Data, Error>?,
    val errorHandler: (Error, Int, (Boolean) -> Unit) -> Unit,
    val defaultError: Error,
    val logger: Logger
) : BaseCall<Data, Error>() {

    override fun performCall(
        success: (Data) -> Unit,
        error: (Error) -> Unit
    ): Unit = getParams {
        // The call is created only once the parameters arrive, inside the getParams callback.
        callFactory(it).enqueue(
            ResultCallback(this, success, error)
        )
    }

    override fun checkRetry(
        error: Error,
        counter: Int,
        callback: (Boolean) -> Unit
    ): Unit = error?.let { errorHandler(error, counter, callback) } ?: callback(false)

}
