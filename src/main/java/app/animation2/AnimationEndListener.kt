/*
 * Clears the owner's animator once that same animator ends or is cancelled; a repeat raises an
 * error.
 */
package app.animation2

import android.animation.Animator

internal class AnimationEndListener(private val owner: ViewAnimationState): Animator.AnimatorListener {
	override fun onAnimationStart(animation: Animator?) {}

	override fun onAnimationEnd(animation: Animator?) {
		// Events from an animator the owner no longer holds are ignored.
		if (animation == owner.animator)
			owner.setAnimator(null)
	}

	override fun onAnimationCancel(animation: Animator?) {
		if (animation == owner.animator)
			owner.setAnimator(null)
	}

	override fun onAnimationRepeat(animation: Animator?) {
		error("Repeating animations are not supported.")
	}
}
