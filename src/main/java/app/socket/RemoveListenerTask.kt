/*
 * Task that removes one listener from a registry when invoked.
 */
package app.socket

class RemoveListenerTask(
    private val registry: ListenerRegistry,
    private val listener: (data: Array<out Any?>?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        registry.listeners.remove(listener)
    }
}
