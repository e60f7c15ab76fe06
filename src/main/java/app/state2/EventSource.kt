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

}
