package app.di

import billing.session.BillingApi
import datamodels.Session
import scheduler.Schedulers

/**
 * Hands the stored session to callbacks, read when each callback runs rather than when it is
 * queued.
 */
class SessionTasks(private val api: BillingApi, private val schedulers: Schedulers) {

    /**
     * Runs on the main thread, after the code that queued it has returned.
     */
    fun main(): Executor = Executor(api, schedulers.mainScheduler)

    /**
     * The scheduler off the main thread that cached calls run on.
     */
    fun background(): Schedulers.Scheduler = schedulers.cacheScheduler

    /**
     * Each call runs on the scheduler it was made with.
     */
    class Executor(private val api: BillingApi, private val scheduler: Schedulers.Scheduler) {
        fun execute(callback: (Session) -> Unit) {
            // The holder is read inside the posted action, so the session is the one stored when
            // it runs.
            scheduler.postNow { api.sessionHolder().observe(callback) }
        }
    }
}
