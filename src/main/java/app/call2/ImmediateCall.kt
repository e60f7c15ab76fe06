/*
 * Calls with a fixed outcome for places that expect an ApiCall. SuccessCall and ErrorCall report
 * their stored value as soon as performCall runs, and neither one retries.
 */
package app.call2

abstract class ImmediateCall<Data, Error>: BaseCall<Data, Error>() {

  override fun checkRetry(error: Error, attempt: Int, callback: (Boolean) -> Unit) {
    callback(false)
  }

  class SuccessCall<Data, Error>(val value: Data): ImmediateCall<Data, Error>() {

    override fun performCall(success: (Data) -> Unit, error: (Error) -> Unit) {
      success(value)
    }

  }

  class ErrorCall<Data, Error>(val error: Error): ImmediateCall<Data, Error>() {

    override fun performCall(success: (Data) -> Unit, error: (Error) -> Unit) {
      error(this.error)
    }

  }

}
