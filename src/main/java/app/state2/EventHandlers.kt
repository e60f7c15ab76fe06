/*
 * Holds no-argument handlers, which `reset` and `fire` call in bind order. The function returned
 * by `wrap` unregisters its handler.
 */
package app.state2

import app.binding.ResettableWrapper

class EventHandlers : ResettableWrapper {

    private var handlers = listOf<Function0<Unit>>()

    override fun wrap(update: Function0<Unit>): Function0<Unit> {
        handlers += update
        return {
            handlers -= update
        }
    }

    override fun reset() {
        handlers.forEach { it() }
    }

    fun fire() = reset()

}
