package app.components.ui.progress

import android.animation.Animator
import androidx.annotation.Keep

/**
 * Target object for the drawCycle animation. It forwards frames to the view only while the view is
 * shown, and otherwise ends the animator. The view writes targetCycle, and a null targetCycle
 * selects spinner mode.
 */
class ProgressAnimationHelper(private val view: CircularProgressBar, private val onUpdate: (labelMode: Boolean, progress: Float) -> Unit) {
    var animator: Animator? = null
    var targetCycle: Float? = 0f
    private var currentCycle: Float = 0f

    /**
     * Kept so ObjectAnimator can still find this setter by reflection through the "drawCycle"
     * property name.
     */
    @Keep
    private fun setDrawCycle(cycle: Float) {
        if (cycle != currentCycle) {
            currentCycle = cycle
            if (view.isShown) {
                onUpdate(targetCycle != null, cycle)
            } else {
                // Clearing the animator while hidden lets notifyProgress draw a static frame when
                // the view is shown again.
                animator?.end()
                animator = null
            }
        }
    }

    fun notifyProgress() {
        if (view.isShown) {
            // Redraws only when no animation is running; a running animator already delivers
            // frames, and a null target draws the spinner's first frame.
            if (animator == null) {
                val cycle = targetCycle
                if (cycle != null) {
                    onUpdate(true, cycle)
                } else {
                    onUpdate(false, 0f)
                }
            }
        } else {
            animator?.end()
            animator = null
        }
    }
}
