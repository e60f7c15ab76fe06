package loading

import core.context.loading.ThreeDotsView

/**
 * One step of the three-dots loading animation: the first step starts a run if the view still
 * wants one, steps 1 and 2 animate the second and third dot, and the last step ends the run and
 * starts the next while loading goes on.
 */
class ThreeDotsStep(private val view: ThreeDotsView, private val step: Int) : Runnable {
    override fun run() {
        when (step) {
            ThreeDotsView.INITIAL_STEP -> {
                // A run already under way is left alone, so two runs never overlap.
                if (view.shouldAnimate() && !view.animationActive.value) {
                    view.runLoadingAnimation()
                }
            }
            1 -> view.dot2.startAnimation(view.dot2Animation)
            2 -> view.dot3.startAnimation(view.dot3Animation)
            else -> {
                // The flag is cleared before rescheduling, so the next initial step passes the
                // check above.
                view.animationActive.value = false
                view.scheduleAnimationIfVisible()
            }
        }
    }
}
