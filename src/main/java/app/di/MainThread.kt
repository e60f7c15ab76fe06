package app.di

import scheduler.Schedulers

/**
 * Posts actions to the main thread, to run after the code that posts them has returned.
 */
class MainThread(private val scheduler: Schedulers.Scheduler) {
    fun post(action: () -> Unit) {
        // Each action is handed to the scheduler as it is; nothing here runs it directly.
        scheduler.postNow(action)
    }
}
