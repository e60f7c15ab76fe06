/*
 * Implements the ApiCall lifecycle as a state machine that goes from Waiting to Executing, then to
 * Success or Error, and from Error back to Executing on a retry. Callbacks registered before the
 * result are queued. Callbacks registered after it run at once with successData or errorData.
 * execute runs the onStart actions, then each before block in turn, then the subclass's
 * performCall. On the result, the result callbacks run first, then the end functions returned by
 * onStart actions, then the finally actions.
 */
package app.call2

import app.result.Optional

abstract class BaseCall<Data, Error>: ApiCall<Data, Error> {

  private var state: State = State.Waiting
  private val deferredStarts = ArrayList<() -> () -> Unit>()
  private val executingActions: MutableList<() -> Unit> = ArrayList()
  /**
   * Starts at 1 and is incremented before each checkRetry, so the first failure reports attempt 2
   * and the second reports attempt 3.
   */
  private var attemptCount = 1
  private val beforeBlocks = ArrayList<(() -> Unit, (Error) -> Unit) -> Unit>()

  var successData: Optional<Data>? = null
  private val successCallbacks = ArrayList<(Data) -> Unit>()
  var errorData: Optional<Error>? = null
  private val errorCallbacks = ArrayList<(Error) -> Unit>()
  private val completionActions = ArrayList<() -> Unit>()

  enum class State {
    Waiting, Executing, Success, Error
  }

  private fun transition(
    fromState: State,
    toState: State
  ) {
    // Throws IllegalStateException on an out-of-order result, such as a second success after the
    // call has already settled.
    check(state == fromState) { "Api call state is $state, but expected $fromState" }

    state = toState
  }

  override fun onSuccess(callback: (Data) -> Unit): ApiCall<Data, Error> {
    when (state) {
      State.Waiting,
      State.Executing -> successCallbacks.add(callback)
      State.Success -> callback(successData!!.unwrap)
      else -> Unit
    }

    return this
  }

  override fun before(block: (() -> Unit, (Error) -> Unit) -> Unit): ApiCall<Data, Error> {
    when (state) {
      State.Waiting ->
        beforeBlocks.add(block)
      // Before blocks are used up once execute runs, so a block added later would never be called.
      State.Executing,
      State.Success,
      State.Error ->
        throw IllegalStateException("Cannot add before{} block after execution started.")
    }

    return this
  }

  override fun onFinally(action: () -> Unit): ApiCall<Data, Error> {
    when (state) {
      State.Waiting,
      State.Executing ->
        completionActions.add(action)
      State.Success,
      State.Error ->
        action()
    }

    return this
  }

  override fun onError(callback: (Error) -> Unit): ApiCall<Data, Error> {
    when (state) {
      State.Waiting,
      State.Executing ->
        errorCallbacks.add(callback)
      State.Error ->
        callback(errorData!!.unwrap)
      else -> Unit
    }

    return this
  }

  override fun execute(onFinally: (() -> Unit)?) {
    when (state) {
      State.Waiting -> {
        // The state is set before the deferred starts run, so an onStart made inside one of them
        // runs its action at once instead of queuing it.
        state = State.Executing
        onFinally?.let { completionActions.add(onFinally) }

        deferredStarts.forEach {
          executingActions.add(it())
        }
        deferredStarts.clear()

        prepareAndExecute()
      }
      State.Executing ->
        onFinally?.let { completionActions.add(onFinally) }
      State.Success,
      State.Error -> onFinally?.invoke()
    }
  }

  override fun onStart(action: () -> () -> Unit): ApiCall<Data, Error> {
    when (state) {
      State.Waiting -> deferredStarts.add(action)
      State.Executing -> executingActions.add(action())
      else -> Unit
    }

    return this
  }

  abstract fun performCall(success: (Data) -> Unit, error: (Error) -> Unit)

  abstract fun checkRetry(error: Error, attempt: Int, callback: (Boolean) -> Unit)

  // Runs the before{} blocks one at a time, then the call itself.
  fun prepareAndExecute() {
    if (beforeBlocks.isEmpty()) {
      performCall({ handleSuccess(it) }, { handleError(it) })
    }
    else {
      // Removing the head uses each block only once. A block calls its first function to move on
      // to the next block or to the call, or its second to fail without reaching performCall.
      beforeBlocks.removeAt(0)
        .invoke({ prepareAndExecute() }, { handleError(it) })
    }
  }

  private fun handleSuccess(data: Data) {
    successData = Optional(data)

    transition(
      State.Executing,
      State.Success
    )

    successCallbacks.forEach { it(successData!!.unwrap) }
    executingActions.forEach { it() }
    completionActions.forEach { it() }
  }

  private fun handleError(error: Error) {
    errorData = Optional(error)

    transition(
      State.Executing,
      State.Error
    )

    // A retry returns to Executing and runs performCall again without the before blocks, which are
    // already used up. Otherwise the error callbacks, the end functions and the finally actions
    // run, in that order.
    checkRetry(
      error,
      ++attemptCount
    ) { shouldRetry ->
      if (shouldRetry) {
        transition(
          State.Error,
          State.Executing
        )

        performCall(
          { handleSuccess(it) },
          { handleError(it) }
        )
      }
      else {
        errorCallbacks.forEach { it(error) }
        executingActions.forEach { it() }
        completionActions.forEach { it() }
      }
    }
  }

}
