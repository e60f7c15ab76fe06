/*
 * Retrofit callback that maps a response body through the data source's mapper. It routes success
 * data or an error to the right handler.
 */
package network.call

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResultCallback<Params, Data, Error, R> constructor(
    private val request: RequestDataSource<Params, Data, Error, R>,
    private val onSuccess: (Data) -> Unit,
    private val onError: (Error) -> Unit
) : Callback<R> {

    override fun onFailure(call: Call<R>, e: Throwable) {
        request.logger.logException(e)
        // Transport failures are logged and reported as the default error.
        onError(request.defaultError)
    }

    override fun onResponse(call: Call<R>, response: Response<R>) {
        val result = request.mapper(response.body())
        // A null mapping result counts as a failure with the default error.
        if (result != null && result.isSuccess)
            onSuccess(result.getData())
        else
            onError(if (result != null) result.getError() else request.defaultError)
    }
}
