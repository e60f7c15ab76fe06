package app.call2

class RetryingCall(
  val call: ApiCall<Any?, Any?>,
  val callFactory: (Any?) -> ApiCall<Any?, Any?>,
  val retryPolicy: (Any?, Int, (Boolean) -> Unit) -> Unit
): BaseCall<Any?, Any?>() {

  override fun performCall(success: (Any?) -> Unit, error: (Any?) -> Unit) {
    // The second call is built from the first call's result; an error from either step reaches the
    // same handler.
    call.onSuccess { callFactory(it)
      .onSuccess(success)
      .onError(error)
      .execute()
    }
      .onError(error)
      .execute()
  }

  /**
   * Delegates to the supplied policy with the attempt number given by BaseCall.
   */
  override fun checkRetry(error: Any?, attempt: Int, callback: (Boolean) -> Unit) {
    retryPolicy(
      error,
      attempt,
      callback
    )
  }

}
