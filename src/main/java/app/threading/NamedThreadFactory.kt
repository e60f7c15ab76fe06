package app.threading

import java.util.concurrent.ThreadFactory

/**
 * [ThreadFactory] that provides a specified name to each
 * thread on construction (and a daemon flag).
 */
internal class NamedThreadFactory(
    private val namePrefix: String,
    private val daemon: Boolean
) : ThreadFactory {
    /**
     * Every thread gets exactly namePrefix as its name, with no counter, so threads from one
     * factory share a name.
     */
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable, namePrefix).apply {
            isDaemon = this@NamedThreadFactory.daemon
        }
    }
}
