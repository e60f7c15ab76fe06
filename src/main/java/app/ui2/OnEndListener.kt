package app.ui2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Runs the action when the animation ends, whether it finished or was cancelled.
 */
class OnEndListener(private val action: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        action()
    }
}
