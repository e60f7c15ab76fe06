/*
 * Tracks the animator running on a view and applies the show or hide preparation when constructed;
 * clearing the animator runs the queued callbacks.
 */
package app.animation2

import android.animation.Animator
import android.view.View
import util.ListenerList

internal class ViewAnimationState(
	val targetView: View,
	var show: Boolean,
	val callbacks: AnimationCallbacks
) {
	interface AnimationCallbacks {
		fun prepareShow(view: View)
		fun createShowAnimator(view: View): Animator?
		fun prepareHide(view: View)
		fun createHideAnimator(view: View): Animator?
	}

	private val listeners = ListenerList()

	internal var animator: Animator? = null

	var finished = false
		internal set

	init {
		if (show) {
			callbacks.prepareShow(targetView)
		} else {
			callbacks.prepareHide(targetView)
		}
	}

	/**
	 * Null marks the list inactive, invokes each stored callback once and then empties it;
	 * non-null marks it active.
	 */
	@JvmName("updateAnimator")
	internal fun setAnimator(animator: Animator?) {
		this.animator = animator
		listeners.active = animator != null
		if (animator == null) {
			for(callback in listeners.callbacks)
				callback()
			listeners.callbacks.clear()
		}
	}
}
