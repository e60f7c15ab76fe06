package app.push

/**
 * Looks for the push id again, one second later than the last look.
 */
class PushIdRetry(private val registrar: PushRegistrar, private val seconds: Int) : Runnable {

    override fun run() {
        // A retry built with 3 asks fetchPushId(4).
        registrar.fetchPushId(seconds + 1)
    }
}
