/*
 * Wraps another ApiCall so that it only reaches its request after a scheduler runs it.
 * Construction registers a before block that schedules the go-ahead and reschedules it at the
 * given priority. Every other method passes straight through to the wrapped call and returns this
 * wrapper.
 */
package app.call2

import scheduler.Schedulers.Cancellable
import scheduler.Schedulers.Scheduler

class ThreadedCall<Data, Error>(
  private val wrappedCall: ApiCall<Data, Error>,
  val priority: Int,
  private val thread: Scheduler,
  private val fallbackError: Error
): ApiCall.ObservableCall<Data, Error> {

  private var cancellable: Cancellable? = null

  /**
   * This runs in the constructor, so a BaseCall-derived wrapped call must still be Waiting when it
   * is wrapped, or its before throws IllegalStateException.
   */
  init {

    // The wrapped call only proceeds once the scheduler runs it.
    wrappedCall.before { ready, cancel ->
      this.cancellable = thread.schedule {
        ready()
      }.apply {
        reschedule(priority)
      }
    }
  }

  override fun onSuccess(callback: (Data) -> Unit): ApiCall<Data, Error> {
    wrappedCall.onSuccess(callback)
    return this
  }

  override fun before(block: (() -> Unit, (Error) -> Unit) -> Unit): ApiCall<Data, Error> {
    wrappedCall.before(block)
    return this
  }

  override fun onFinally(action: () -> Unit): ApiCall<Data, Error> {
    wrappedCall.onFinally(action)
    return this
  }

  override fun onError(callback: (Error) -> Unit): ApiCall<Data, Error> {
    wrappedCall.onError(callback)
    return this
  }

  override fun execute(onFinally: (() -> Unit)?) {
    wrappedCall.execute(onFinally)
  }

  override fun onStart(action: () -> () -> Unit): ApiCall<Data, Error> {
    wrappedCall.onStart(action)
    return this
  }

}
