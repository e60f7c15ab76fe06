/*
 * Shows a three-dot loading indicator that animates only while animate is true, the view is
 * VISIBLE and its window has focus. Setting animate to true, or any visibility or focus change,
 * re-checks these conditions and posts a ThreeDotsStep with INITIAL_STEP after 50 ms.
 * runLoadingAnimation starts dot1 at once and posts steps 1 to 3 on the main-thread handler.
 * animationActive blocks further scheduling while it is true.
 */
package core.context.loading

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import app.visibility.AnimationControl
import loading.ThreeDotsStep
import app.state2.StateHolder
import love.magicmirror.R

class ThreeDotsView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), AnimationControl {
    companion object {
        const val INITIAL_STEP = 0
    }

    override var animate: Boolean = false
        set(value) {
            field = value
            if (value) scheduleAnimationIfVisible()
        }

    override var visible: Boolean
        get() = visibility == VISIBLE
        set(value) {
            visibility = if (value) VISIBLE else GONE
        }

    override val animationActive: StateHolder<Boolean> = StateHolder(false)

    val dot1Animation: Animation = AnimationUtils.loadAnimation(context, R.anim.loading_dot)
    val dot2Animation: Animation = AnimationUtils.loadAnimation(context, R.anim.loading_dot)
    val dot3Animation: Animation = AnimationUtils.loadAnimation(context, R.anim.loading_dot)
    val animationHandler = Handler(Looper.getMainLooper())

    /**
     * Must run before the dot properties, because findDotView looks up views that exist only after
     * inflation; Kotlin runs initializers and init blocks in declaration order.
     */
    init {
        inflate(context, R.layout.loading_three_dots, this)
    }

    val dot1 = findDotView(R.id.dot1)
    val dot2 = findDotView(R.id.dot2)
    val dot3 = findDotView(R.id.dot3)

    // Starts the first dot right away and schedules the remaining steps.
    fun runLoadingAnimation() {
        // Set before posting so a visibility or focus change during the sequence cannot schedule a
        // second run.
        animationActive.value = true
        dot1.startAnimation(dot1Animation)
        // Steps land 150, 300 and 900 ms after dot1 starts.
        animationHandler.postDelayed(ThreeDotsStep(this, 1), 150)
        animationHandler.postDelayed(ThreeDotsStep(this, 2), 150 * 2)
        animationHandler.postDelayed(ThreeDotsStep(this, 3), 150 * 6)
    }

    fun scheduleAnimationIfVisible() {
        if (shouldAnimate() && !animationActive.value) {
            animationHandler.postDelayed(ThreeDotsStep(this, INITIAL_STEP), 50)
        }
    }

    /**
     * Every dot begins INVISIBLE, so nothing shows until its animation is started.
     */
    fun findDotView(id: Int): View = findViewById<View>(id).apply { visibility = INVISIBLE }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        scheduleAnimationIfVisible()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        scheduleAnimationIfVisible()
    }

    /**
     * Setting animate to false does not end a sequence already posted; it only stops new ones from
     * being scheduled.
     */
    fun shouldAnimate() = animate && (visibility == VISIBLE) && hasWindowFocus()
}
