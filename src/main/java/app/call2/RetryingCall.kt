/*
 * Chains two calls: the first call's success value builds a second call through callFactory, and
 * that call's result settles this one. An error from either call reaches error, and retryPolicy
 * decides whether to retry.
 */
package app.call2

class RetryingCall<Original, Data, Error>(
  val call: ApiCall<Original, Error>,
  val callFactory: (Original) -> ApiCall<Data, Error>,
  val retryPolicy: (Error, Int, (Boolean) -> Unit) -> Unit
): BaseCall<Data, Error>() {

  override fun performCall(success: (Data) -> Unit, error: (Error) -> Unit) {
    call.onSuccess { callFactory(it)
      .onSuccess(success)
      .onError(error)
      .execute()
    }
      .onError(error)
      .execute()
  }

  override fun checkRetry(error: Error, attempt: Int, callback: (Boolean) -> Unit) {
    retryPolicy(
      error,
      attempt,
      callback
    )
  }

}
