package scheduler

/**
 * Gives access to the schedulers used in the app. Lets you execute
 * code in the main (UI) thread and in a cache thread.
 */

interface Schedulers {

	val mainScheduler: Scheduler
	val cacheScheduler: Scheduler

	fun mainScheduler(): Scheduler = mainScheduler
	fun cacheScheduler(): Scheduler = cacheScheduler

	/**
	 * Both schedulers share this contract, so code can target either thread.
	 */
	interface Scheduler {
		fun postNow(action: () -> Unit)
		fun postDelayed(delay: Int = 0, action: () -> Unit)
		fun schedule(action: () -> Unit): Cancellable
		fun run(action: () -> Unit) = postNow(action)
	}

	interface Cancellable {
		/**
		 * Drops any pending run before posting again, so at most one stays queued.
		 */
		fun reschedule(delayMs: Int)
		fun cancel()
	}

}
