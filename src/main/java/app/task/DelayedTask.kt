/*
 * A task whose computeDuration runs the given action and then always returns -1.
 */
package app.task

class DelayedTask(
    val action: () -> Unit,
    tag: String,
    repeat: Boolean,
    name: String,
    enabled: Boolean
) : Task(name, enabled) {
    override fun computeDuration(): Long {
        action()
        return -1L
    }
}
