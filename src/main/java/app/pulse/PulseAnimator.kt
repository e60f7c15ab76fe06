/*
 * Repeats a pulse animation on a view every 2000 ms on the main looper while the fragment is
 * added. The animation plays only while the fragment is resumed. The loop stops once the fragment
 * is no longer added or visibilityCheck returns true.
 */
package app.pulse

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment as n_2
import love.magicmirror.R

class PulseAnimator(
  val fragment: n_2,
  val view: View,
  val visibilityCheck: (() -> Boolean)? = null
) {

  private val pulseAnimation = AnimationUtils.loadAnimation(view.context, R.anim.pulse)
  private val handler = Handler(Looper.getMainLooper())

  /**
   * Starts the pulse loop; see [pulseIfNeeded].
   */
  fun start() = pulseIfNeeded(this)

  companion object {

    fun pulseIfNeeded(controller: PulseAnimator) {
      if (controller.fragment.isResumed) {
        controller.view.startAnimation(controller.pulseAnimation)
      }

      if (controller.fragment.isAdded) {
        // Checked after the animation has started, so the pulse already begun still plays on the
        // pass that stops the loop.
        if (controller.visibilityCheck != null &&
          controller.visibilityCheck.invoke()
        ) return

        // Pulse again after a short delay.
        controller.handler.postDelayed({ pulseIfNeeded(controller) }, 2000)
      }
    }

  }

}
