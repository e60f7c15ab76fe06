/*
 * Shows and hides a view by animating translation, scale and alpha: the first value of each pair
 * is the shown state and the second is the hidden state. A null range leaves that property alone.
 * Translation values are fractions of the view's width or height. Setting visible starts an
 * AnimatorSet from the current values to the targets. On a hide, HideOnEndAction, run through
 * OnEndListener, sets the view INVISIBLE only if animationCount shows that no newer animation has
 * started.
 */
package app.ui2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import app.visibility.ProfileSection

class AnimatedVisibility(val view: View,
                         private val translateXRange: Pair<Float, Float>?,
                         private val translateYRange: Pair<Float, Float>? = null,
                         private val scaleXRange: Pair<Float, Float>?,
                         private val scaleYRange: Pair<Float, Float>?,
                         private val alphaRange: Pair<Float, Float>? = null,
                         private val duration: Long = 500,
) : ProfileSection {
    /**
     * Goes up by one for each animation started; HideOnEndAction compares its token with this
     * value.
     */
    var animationCount: Int = 0

    override var visible = view.visibility == View.VISIBLE
        set(value) {
            if (value == field) {
                return
            }
            field = value

            // An unmeasured view has no size to scale translation by, so the final state is set at
            // once. For example, hiding with translateXRange (0, 1) sets translationX to 1 *
            // width.
            if (view.width == 0 || view.height == 0) {
                applyState(value)
                view.visibility = if (value) View.VISIBLE else View.INVISIBLE
            } else {
                // The view was hidden, so it is first placed at its hidden values. That way it
                // animates in from the hidden state rather than from wherever it last stood.
                if (view.visibility != View.VISIBLE) {
                    applyState(false)
                }
                // The view is kept VISIBLE even when hiding, so the hide animation can be seen. It
                // is made INVISIBLE only after the animation ends.
                view.visibility = View.VISIBLE
                val endTranslateX = translateXRange?.let { if (value) it.first else it.second }?.let { it * view.width }
                val endTranslateY = translateYRange?.let { if (value) it.first else it.second }?.let { it * view.height }
                val endScaleX = scaleXRange?.let { if (value) it.first else it.second }
                val endScaleY = scaleYRange?.let { if (value) it.first else it.second }
                val endAlpha = alphaRange?.let { if (value) it.first else it.second }

                ++animationCount
                // If visible flips again before this animation ends, the count moves past this
                // token and the earlier hide does not set INVISIBLE.
                val token = animationCount
                val set = AnimatorSet()
                set.playTogether(listOfNotNull(
                    endTranslateX?.let { ObjectAnimator.ofFloat(view, "translationX", view.translationX, it) },
                    endTranslateY?.let { ObjectAnimator.ofFloat(view, "translationY", view.translationY, it) },
                    endScaleX?.let { ObjectAnimator.ofFloat(view, "scaleX", view.scaleX, it) },
                    endScaleY?.let { ObjectAnimator.ofFloat(view, "scaleY", view.scaleY, it) },
                    endAlpha?.let { ObjectAnimator.ofFloat(view, "alpha", view.alpha, it) },
                ))
                set.interpolator = AccelerateDecelerateInterpolator()
                set.duration = duration
                val hideAction: () -> Unit = HideOnEndAction(
                    value,
                    token,
                    this
                )
                set.addListener(OnEndListener(hideAction))
                set.start()
            }
        }

    /**
     * Jumps straight to the target values with no animation, using the same width and height
     * scaling as the animated path.
     */
    private fun applyState(value: Boolean) {
        translateXRange?.let { view.translationX = (if (value) it.first else it.second) * view.width }
        translateYRange?.let { view.translationY = (if (value) it.first else it.second) * view.height }
        scaleXRange?.let { view.scaleX = if (value) it.first else it.second }
        scaleYRange?.let { view.scaleY = if (value) it.first else it.second }
        alphaRange?.let { view.alpha = if (value) it.first else it.second }
    }
}
