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

  /**
   * Same as execute(onFinally).
   */
  operator fun invoke(onFinally: (() -> Unit)?) = execute(onFinally)

  /**
   * Same as [onStart]: the action runs when the call starts and the function it returns when it
   * ends, as a loading indicator's lock.
   */
  fun withLoading(action: () -> () -> Unit): ApiCall<Data, Error> = onStart(action)

  /**
   * Same as execute() with no finally action.
   */
  fun launch() = execute()

  /**
   * Same as [execute].
   */
  fun submit(onFinally: (() -> Unit)?) = execute(onFinally)

  /**
   * Same as [execute] with no finally action.
   */
  fun perform() = execute()

  /**
   * Same as [execute] with no finally action.
   */
  fun start() = execute()

  /**
   * Same as [before]: the block gets the go-ahead and the failure of this call.
   */
  fun onReady(block: (() -> Unit, (Error) -> Unit) -> Unit): ApiCall<Data, Error> = before(block)

  companion object {
    /**
     * Runs the call with no finally action.
     */
    fun executeDefault(call: ApiCall<*, *>) = call.execute()
  }

  public interface ObservableCall<Data, Error>: ApiCall<Data, Error> {

  }

}
