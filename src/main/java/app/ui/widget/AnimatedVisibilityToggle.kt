/*
 * Shows one of two image views according to a boolean, or hides both with defaultVisibility while
 * visible is false. Each value change first runs cancelAnimation to finish any running sequence.
 * It then swaps the views at once or, when shown and the last change was recent, plays a
 * ToggleAnimator flicker whose finisher becomes cancelAnimation. A ResetCallback posted after the
 * last step clears it again.
 */
package app.ui.widget

import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import app.binding.BindableText

/**
 * Implementation of BindableText that toggles visibility of two views.
 * The change is played as a short flicker animation if [lastChangeTime] is recent.
 */
class AnimatedVisibilityToggle(
    private val onView: ImageView,
    private val offView: ImageView,
    private val onEnd: (() -> Unit)? = null,
    private val offEnd: (() -> Unit)? = null,
    private val defaultVisibility: Int = View.GONE,
) : BindableText<Boolean> {

    override var visible = true
        set(value) {
            // Only a real change reapplies. Showing again restores the views from the current
            // value, and hiding sets both to defaultVisibility.
            if (value != field) {
                field = value
                applyVisibility(field)
            }
        }

    override var value: Boolean
        get() = t
        set(newValue) {
            if (newValue != t) {
                t = newValue

                // Recent means the previous change happened less than LONG_DELAY milliseconds of
                // uptime ago. The first change never animates because lastChangeTime starts null.
                val longDelay = lastChangeTime?.let { time ->
                    time + (LONG_DELAY) > SystemClock.uptimeMillis()
                } ?: false

                val t = t

                // Jumps any running sequence to its final state before starting the new one; when
                // NO_OP or null is stored, nothing happens.
                cancelAnimation?.invoke()
                val finishCallback = when {
                    visible && longDelay -> {
                        if (t) {
                            val toggle = ToggleAnimator(onView, offView)
                            // With the animator's cumulative offsets, on shows at 0, off at 100,
                            // on at 150, off at 250, on at 270, off at 310 and on for good at 330
                            // milliseconds.
                            toggle.enqueue(true, 100)  // on

                            toggle.enqueue(false, 50)  // off

                            toggle.enqueue(true, 100)  // on
                            toggle.enqueue(false, 20)  // off

                            toggle.enqueue(true, 40)  // on
                            toggle.enqueue(false, 20)  // off

                            toggle.enqueue(true, null)  // on

                            // Clear the cancel action once the sequence has run
                            toggle.queue += toggle.delay to ResetCallback(this)
                            toggle.runQueue()

                            // Runs right after the steps are posted, before any delayed step has
                            // shown.
                            onEnd?.invoke()

                            FinishVisibleAnimation(toggle)
                        } else {
                            val toggle = ToggleAnimator(onView, offView)
                            // Off shows at 0, on at 100, off at 120, on at 160 and off for good at
                            // 180 milliseconds, when ResetCallback also runs.
                            toggle.enqueue(false, 100)  // off

                            toggle.enqueue(true, 20)  // on
                            toggle.enqueue(false, 40)  // off

                            toggle.enqueue(true, 20)  // on

                            toggle.enqueue(false, null)  // off

                            // Clear the cancel action once the sequence has run
                            toggle.queue += toggle.delay to ResetCallback(this)
                            toggle.runQueue()

                            offEnd?.invoke()

                            FinishHiddenAnimation(toggle)
                        }
                    }
                    else -> {
                        // Apply immediately without animation
                        if (visible) {
                            // A hidden widget keeps defaultVisibility here; setting visible back
                            // to true later applies the new value.
                            onView.visibility = if (t) {
                                View.VISIBLE
                            } else {
                                View.INVISIBLE
                            }
                            offView.visibility = if (t) {
                                View.INVISIBLE
                            } else {
                                View.VISIBLE
                            }
                        }
                        // Clears the field first, and the assignment below then stores NO_OP, so a
                        // later change cancels nothing.
                        ResetCallback(this)()
                        NoOpCallback.NO_OP
                    }
                }
                cancelAnimation = finishCallback
                lastChangeTime = SystemClock.uptimeMillis()
            }
        }

    private var lastChangeTime: Long? = null
    private var t = false
    var cancelAnimation: (() -> Unit)? = null

    /**
     * Sets [value], animating the switch between the two views as the setter does.
     */
    fun animateValue(value: Boolean) {
        this.value = value
    }

    init {
        // Runs after the fields above are initialised, so value reads false and offView starts
        // shown.
        applyVisibility(true)
    }

    private fun applyVisibility(visible: Boolean) {
        if (visible) {
            onView.visibility = if (value) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            offView.visibility = if (value) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        } else {
            onView.visibility = defaultVisibility
            offView.visibility = defaultVisibility
        }
    }

    companion object {
        private const val LONG_DELAY =
            10 * 1_000_000_000L
    }
}
