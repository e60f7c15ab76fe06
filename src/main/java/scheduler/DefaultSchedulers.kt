package scheduler

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

class DefaultSchedulers : Schedulers {

	override val mainScheduler: Schedulers.Scheduler =
		HandlerScheduler("main", Looper.getMainLooper())

	/**
	 * Starts a thread named network whose handler is discarded right away.
	 */
	init {
		// Starts a network thread; its handler is not kept
		Handler(HandlerThread("network").run {
			start()
			this.looper
		})
	}

	override val cacheScheduler: Schedulers.Scheduler = HandlerScheduler(
		"cache",
		HandlerThread("cache").run {
			start()
			this.looper
		}
	)

	/**
	 * Posts tasks, optionally delayed, to a handler
	 * on the given looper
	 */

	class HandlerScheduler(name: String, private val looper: Looper) : Schedulers.Scheduler {

		private val handler = Handler(looper)

		override fun postDelayed(delay: Int, action: () -> Unit) {
			// Zero posts at once; any other delay posts after that many milliseconds.
			if (delay == 0) handler.post(action) else handler.postDelayed(action, delay.toLong())
		}

		override fun postNow(action: () -> Unit) {
			handler.post(action)
		}

		override fun schedule(action: () -> Unit): Schedulers.Cancellable =
			HandlerCancellable(looper, action)
	}


	/**
	 * Runs a task on the given looper. Rescheduling drops anything
	 * still pending and posts the same task again with the new delay.
	 */

	class HandlerCancellable(looper: Looper, private val action: () -> Unit) : Schedulers.Cancellable {

		/**
		 * Each cancellable owns its handler, so clearing all its messages leaves other tasks on
		 * the same looper alone.
		 */
		private val handler = Handler(looper)

		override fun reschedule(delayMs: Int) {
			handler.removeCallbacksAndMessages(null)
			if (delayMs == 0) handler.post(action) else handler.postDelayed(action, delayMs.toLong())
		}

		override fun cancel() {
			handler.removeCallbacksAndMessages(null)
		}

	}

}
