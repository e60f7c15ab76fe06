package app.state2

import app.binding.ValueSink

/**
 * Forwards accepted values to the listener; answers put into [result] go to observers of O.
 */
class Emitter<I, O>(
    private val listener: Function1<I, Unit>
) : ValueSink<I, O> {

    private val observers = EventSource<O>()

    override fun accept(o: I) {
        listener(o)
    }

    override fun observe(update: Function1<O, Unit>) = observers.observe(update)

    /**
     * Same as [accept]: asks the listener for an answer.
     */
    fun request(o: I) = accept(o)

    /**
     * Where the answer is put; observers of this emitter hear it.
     */
    val result: EventSource<O>
        get() = observers

    /**
     * Same as [result].
     */
    val output: EventSource<O>
        get() = observers

}
