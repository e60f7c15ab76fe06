package app.call2

/**
 * Chainable call: each registration returns the call, and handlers added after it finishes run at
 * once.
 */
interface ApiCall<Data, Error> {
  fun onSuccess(callback: (Data) -> Unit): ApiCall<Data, Error>
  fun before(block: (() -> Unit, (Error) -> Unit) -> Unit): ApiCall<Data, Error>
  fun onFinally(action: () -> Unit): ApiCall<Data, Error>
  fun onError(callback: (Error) -> Unit): ApiCall<Data, Error>
  fun execute(onFinally: (() -> Unit)? = null)
  fun onStart(action: () -> () -> Unit): ApiCall<Data, Error>

  /**
   * Same as execute() with no finally action, so a chain can end in ().
   */
  operator fun invoke() = execute()

  public interface ObservableCall<Data, Error>: ApiCall<Data, Error> {

  }

}
