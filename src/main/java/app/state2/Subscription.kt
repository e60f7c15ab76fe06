/*
 * Delivers results through an inner `EventSource` to observers. `refresh` only runs the cancel
 * action given at construction.
 */
package app.state2

import app.binding.Refreshable

class Subscription<O>(private val cancelAction: Function0<Unit>) : Refreshable<O> {

    private val listeners = EventSource<O>()

    override fun observe(update: Function1<O, Unit>) = listeners.observe(update)

    /**
     * Hands a result to the observers.
     */
    fun result(o: O) = listeners.assign(o)

    override fun refresh() {
        return cancelAction()
    }

}
