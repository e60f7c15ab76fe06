/*
 * Logs how long a boolean state stays true. A true value records the start time. The next false
 * reports the start and duration through the billing account queries, then clears the start, while
 * a false with no recorded start logs nothing.
 */
package app.analytics

import app.store.ValueHolder
import billing.session.BillingApi

class SessionTimer(
    state: ValueHolder<Boolean>,
    private val restApi: BillingApi
) {

    private var startTime: Long? = null

    init {
        state.subscribeWithCurrent(::stateChanged)
    }

    private fun stateChanged(state: Boolean) {
        if (state) {
            val startTime = System.currentTimeMillis()
            this.startTime = startTime
        } else startTime?.let { startTime ->
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            // Milliseconds are divided by 1000 and truncated, so a duration of 65,900 ms logs as
            // 65.
            restApi.accountQueries().logSession((startTime / 1000L).toInt(), (duration / 1000L).toInt()).execute()
            this.startTime = null
        }
    }
}
