/*
 * A retry policy that never retries, answering false for any error and attempt.
 */
package app.call2

object FalseResultCallback: (Any?, Int, (Boolean) -> Unit) -> Unit {
  override fun invoke(
    error: Any?,
    attemptCount: Int,
    callback: (Boolean) -> Unit
  ) {
    callback(false)
  }
}
