/*
 * Presents an ApiCall's success value through a conversion function and keeps its error type. Only
 * onSuccess changes anything: each registered callback gets convert applied to the base result.
 * Every other method forwards to the base call and returns this wrapper, so chains keep the
 * converted type.
 */
package app.call2

class ConvertedCall<Original, Converted, Error> (
  val base: ApiCall<Original, Error>,
  val convert: (Original) -> Converted
): ApiCall<Converted, Error> {

  override fun onSuccess(callback: (Converted) -> Unit): ApiCall<Converted, Error> {
    base.onSuccess { callback(convert(it)) }
    return this
  }

  override fun before(block: (() -> Unit, (Error) -> Unit) -> Unit): ApiCall<Converted, Error> {
    base.before(block)
    return this
  }

  override fun onFinally(action: () -> Unit): ApiCall<Converted, Error> {
    base.onFinally(action)
    return this
  }

  override fun onError(callback: (Error) -> Unit): ApiCall<Converted, Error> {
    base.onError(callback)
    return this
  }

  override fun execute(onFinally: (() -> Unit)?) {
    base.execute(onFinally)
  }

  override fun onStart(action: () -> () -> Unit): ApiCall<Converted, Error> {
    base.onStart(action)
    return this
  }

}
