/*
 * Keeps two-argument handlers and calls each, in bind order, for every accepted pair. Each bind
 * returns a function that unbinds that handler.
 */
package app.state2

import app.binding.PairSink

class BiEventHandlers<T1, T2> : PairSink<T1, T2> {

    /**
     * Adding or removing builds a new list, so a handler unbinding during `acceptPair` doesn't
     * disturb the loop already running.
     */
    private var handlers = listOf<Function2<T1, T2, Unit>>()

    override fun bind(handler: Function2<T1, T2, Unit>): Function0<Unit> {
        handlers += handler
        return {
            handlers -= handler
        }
    }

    /**
     * Same as [bind].
     */
    fun add(handler: Function2<T1, T2, Unit>): Function0<Unit> = bind(handler)

    /**
     * Same as [acceptPair].
     */
    fun fire(t1: T1, t2: T2) = acceptPair(t1, t2)

    override fun acceptPair(t1: T1, t2: T2) {
        handlers.forEach { it(t1, t2) }
    }

}
