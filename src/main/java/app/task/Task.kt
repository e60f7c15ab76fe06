/*
 * Base for a unit of work: subclasses supply computeDuration; deadline starts at -1, owner starts
 * null, and the label is its string form.
 */
package app.task

import okhttp3.internal.concurrent.TaskQueue as TaskOwner

abstract class Task(
    val label: String,
    val enabled: Boolean = true
) {
    var deadline: Long = -1L
    var owner: TaskOwner? = null

    override fun toString() = label

    abstract fun computeDuration(): Long
}
