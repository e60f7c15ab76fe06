/*
 * Replays a Lottie animation on demand and hides the view when it ends. Each invoke cancels any
 * running play, shows the view, loads the resource and starts it. The listener added at
 * construction sets the view to GONE when the animation ends.
 */
package app.ui.widget2

import android.animation.Animator
import android.view.View
import com.airbnb.lottie.LottieAnimationView

class LottieAnimationBinder(
    val animationView: LottieAnimationView,
    val animationRes: Int
) : () -> Unit {

    init {
        animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }
            override fun onAnimationEnd(animation: Animator?) {
                animationView.visibility = View.GONE
            }
            override fun onAnimationCancel(animation: Animator?) {
            }
            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }

    override fun invoke() {
        // Stopping first makes each call restart the animation rather than overlap a running one.
        animationView.cancelAnimation()
        animationView.visibility = View.VISIBLE
        animationView.setAnimation(animationRes)
        animationView.playAnimation()
    }

}
