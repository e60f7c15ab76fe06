/*
 * Schedules a timed sequence of view swaps on the main thread. enqueue records steps at cumulative
 * offsets and runQueue posts them all. The handler, queue and visible are shared with the
 * finishers.
 */
package app.ui.widget

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Handler to animate visibility toggling of views.
 * It supports queueing multiple changes and applying visibility changes at specific points in time.
 */
class ToggleAnimator(private val onView: View, private val offView: View) {
    val handler = Handler(Looper.getMainLooper())
    var delay = 0
    var visible = false
    val queue = mutableListOf<Pair<Int, () -> Unit>>()

    fun applyVisibility(visible: Boolean) {
        onView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        offView.visibility = if (visible) View.INVISIBLE else View.VISIBLE
    }

    private inner class VisibilityAction(private val visible: Boolean) : () -> Unit {
        override fun invoke() {
            applyVisibility(visible)
        }
    }

    fun runQueue() {
        queue.forEach { (time, action) ->
            handler.postDelayed(action, time.toLong())
        }
    }

    fun enqueue(visible: Boolean, delay: Int?) {
        // While the offset is still 0 the state is also applied at once, so the first step shows
        // without waiting for the handler.
        if (this.delay == 0) {
            applyVisibility(visible)
        }
        // A step repeating the current state is skipped, but its delay still counts.
        if (visible != this.visible || this.delay == 0) {
            queue += this.delay to VisibilityAction(visible)
        }
        this.visible = visible
        if (delay != null)
            this.delay += delay
    }
}
