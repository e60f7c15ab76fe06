package subscription.selection

import android.animation.ValueAnimator
import android.view.View

/**
 * Moves one card's alpha and scale from their start to their end values as the animator's
 * fraction runs from 0 to 1; both scale axes take the same value.
 */
class SelectionUpdateListener(
    private val view: View,
    private val fromAlpha: Float,
    private val toAlpha: Float,
    private val fromScale: Float,
    private val toScale: Float
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedFraction
        // The scale is linear in the fraction. For example, going from 1 to 1.1 at fraction 0.5
        // gives 1.05.
        val scale = fromScale + (toScale - fromScale) * fraction
        // Alpha follows the same straight line as the scale, over the same fraction.
        view.alpha = fromAlpha + (toAlpha - fromAlpha) * fraction
        view.scaleX = scale
        view.scaleY = scale
    }
}
