package app.state2

import app.binding.MutableValue

class StateHolder<T>(
    initial: T,
    val notifyAlways: Boolean = false
) : MutableValue<T> {

    private var listeners = listOf<Function1<T, Unit>>()

    /**
     * Setting an equal value notifies nobody, even with notifyAlways.
     */
    override var value: T = initial
        set(n) {
            if (n != field) {
                field = n
                listeners.forEach { it(n) }
            }
        }

    /**
     * With notifyAlways false, a null current value gives the new observer no first call.
     */
    override fun observe(update: Function1<T, Unit>): Function0<Unit> {
        listeners += update
        // A new observer gets the current value at once; a null value only when notifyAlways is set
        if (notifyAlways) update(value) else value?.let(update)
        return {
            listeners -= update
        }
    }

}
