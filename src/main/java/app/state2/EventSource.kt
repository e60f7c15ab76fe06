package app.state2

import app.binding.ValueSetter

class EventSource<T> : ValueSetter<T> {

    private var listeners = listOf<Function1<T, Unit>>()

    /**
     * Listeners change by swapping in a new list, so a listener may unsubscribe during assign.
     */
    override fun observe(update: Function1<T, Unit>): Function0<Unit> {
        listeners += update
        return {
            listeners -= update
        }
    }

    override fun assign(o: T) {
        listeners.forEach { it(o) }
    }

    /**
     * Tells every listener of o, as assign does.
     */
    fun fireEvent(o: T) = assign(o)

    /**
     * Tells every listener of o, as assign does.
     */
    fun emit(o: T) = assign(o)

    /**
     * Tells every listener of o, as assign does.
     */
    fun fire(o: T) = assign(o)

    /**
     * Tells every listener of o, as assign does.
     */
    fun accept(o: T) = assign(o)
}
