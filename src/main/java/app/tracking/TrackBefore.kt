package app.tracking

import app.call2.ApiCall

/**
 * Before-block that records the call as started with the tracker, then lets it proceed.
 */
class TrackBefore<E>(
    private val tracker: CallTracker,
    private val call: ApiCall<*, E>
) : (() -> Unit, (E) -> Unit) -> Unit {

    override fun invoke(ready: () -> Unit, fail: (E) -> Unit) {
        tracker.start(call)
        ready()
    }
}
