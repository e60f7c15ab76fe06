/*
 * Task that logs a socket event under its registry's name with a summary of its non-null,
 * non-blank arguments, for example [null, IOException("x")] gives " (IOException: x)", then passes
 * the raw arguments to each registered listener.
 */
package app.socket

class EmitEventTask(
    private val registry: ListenerRegistry,
    private val args: Array<out Any?>?,
) : () -> Unit {
    override fun invoke() {
        // Short readable summary of the event arguments for the log line
        val summary = args?.mapNotNull { v ->
            when (v) {
                is Throwable -> "${v.javaClass.simpleName}: ${v.message}"
                else -> v?.toString()?.takeIf(String::isNotBlank)
            }
        }?.takeIf { it.isNotEmpty() }?.let { params ->
            params.joinToString(", ")
        }?.let { params ->
            " ($params)"
        } ?: ""
        with(registry) {
            logger.verbose("Socket event: $name$summary")
            // A copy of the list is iterated, so listeners can remove themselves while the event
            // is delivered.
            listeners.toList().forEach { it(args) }
        }
    }
}
