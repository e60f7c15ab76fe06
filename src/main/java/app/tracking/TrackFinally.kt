package app.tracking

import app.call2.ApiCall

/**
 * Finally-action that records the call as finished with the tracker, after success or error.
 */
class TrackFinally(
    private val tracker: CallTracker,
    private val call: ApiCall<*, *>
) : () -> Unit {

    override fun invoke() {
        tracker.finish(call)
    }
}
