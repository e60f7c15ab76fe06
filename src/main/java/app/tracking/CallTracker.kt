package app.tracking

import app.call2.ApiCall

/**
 * Keeps the calls that have started and not yet finished, in the order they started.
 */
class CallTracker {

    private val running = LinkedHashSet<ApiCall<*, *>>()

    @Synchronized
    fun start(call: ApiCall<*, *>) {
        running.add(call)
    }

    @Synchronized
    fun finish(call: ApiCall<*, *>) {
        running.remove(call)
    }
}
