/*
 * Supplies the selection look for subscription cards: a selected card is fully opaque and scaled
 * to 1.1, and an unselected one is at 0.5 alpha and scale 1. The create methods animate from the
 * view's current alpha and scaleX to those targets. The prepare methods set the end state at once,
 * for when no animation should run.
 */
package subscription.selection

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import app.animation2.ViewAnimationState

class SelectionAnimations : ViewAnimationState.AnimationCallbacks {
    override fun createHideAnimator(view: View) = createAnimator(view, view.alpha, 0.5f, view.scaleX, 1f)

    override fun prepareHide(view: View) {
        view.alpha = 0.5f
        view.scaleX = 1f
        view.scaleY = 1f
    }

    override fun createShowAnimator(view: View) = createAnimator(view, view.alpha, 1f, view.scaleX, 1.1f)

    override fun prepareShow(view: View) {
        view.alpha = 1f
        view.scaleX = 1.1f
        view.scaleY = 1.1f
    }

    private fun createAnimator(
        view: View,
        fromAlpha: Float,
        toAlpha: Float,
        fromScale: Float,
        toScale: Float
    ): Animator? {
        // Returns null when the view already sits at the target, e.g. showing a view already at
        // alpha 1 and scaleX 1.1, so callers must accept a null animator.
        return if (fromAlpha == toAlpha && fromScale == toScale) {
            // Skip the animation if nothing changed
            null
        } else {
            // A single animator drives both the alpha and the scale
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.interpolator = LinearInterpolator()
            animator.duration = 100L
            animator.addUpdateListener(SelectionUpdateListener(view, fromAlpha, toAlpha, fromScale, toScale))
            animator
        }
    }
}
