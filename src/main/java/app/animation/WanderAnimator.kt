/*
 * Moves a view back and forth across a circle around its resting place, then brings it back to
 * rest. moveToRandomPoint picks a point on the circle and hands it to animateBetween, which runs a
 * TranslateAnimation from the last target to the new one. When each step ends, the listener picks
 * another point while active is true and the delay since startTime has not run out; otherwise it
 * clears active and animates back to (0, 0). active and startTime are read at the end of every
 * step, so they must be set before the first step for the chain to go on.
 */
package app.animation

import android.graphics.PointF
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

class WanderAnimator(val view: View, radiusFactor: Double, val duration: Int, val delay: Int) {
    var active = false
    var startTime: Long = 0
    /**
     * Read once, from the view's size at construction: a view 100 by 400 with factor 0.5 gives
     * sqrt(40000) * 0.5 = 100. An unmeasured view gives 0, so every point falls on the origin.
     */
    val radius = (sqrt((view.width * view.height).toDouble()) * radiusFactor).toFloat()
    var position = PointF(0f, 0f)
    var angle = PI.toFloat() * 2 * Random.nextFloat()

    private fun animateBetween(initial: PointF, destination: PointF) {
        val animation = TranslateAnimation(initial.x, destination.x, initial.y, destination.y)
        animation.interpolator = AccelerateDecelerateInterpolator()
        // Once the final return ends, no offset is kept and the view rests at its layout position.
        animation.fillAfter = false
        animation.duration = duration.toLong()

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                val time = System.currentTimeMillis()
                if (active) {
                    // Keep wandering until the delay has passed, then return to the origin.
                    if (startTime + delay > time) {
                        moveToRandomPoint()
                    } else {
                        active = false
                        val nextPosition = PointF(0f, 0f)
                        animateBetween(position, nextPosition)
                        position = nextPosition
                    }
                }
            }
        })

        view.startAnimation(animation)
    }

    internal fun moveToRandomPoint() {
        // Next point lies between a quarter and three quarters of a turn from the current angle.
        var nextAngle = angle + PI.toFloat() / 2
        nextAngle += Random.nextFloat() * PI.toFloat()
        // One subtraction is enough: angle stays below 2π and each step adds at most 3π/2, so 5.5
        // + 1.57 + 3.14 ≈ 10.2 drops to about 3.9.
        if (nextAngle > 2 * PI.toFloat()) {
            nextAngle -= 2 * PI.toFloat()
        }

        // With sin for x and cos for y, angle 0 points down (positive y) and π/2 points right.
        val nextPosition = PointF(radius * sin(nextAngle), radius * cos(nextAngle))
        animateBetween(position, nextPosition)

        position = nextPosition
        angle = nextAngle
    }
}
