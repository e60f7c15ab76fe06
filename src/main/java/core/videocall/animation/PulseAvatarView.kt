/*
 * Draws expanding, fading stroke rings centred on an image view, sized from an anchor view, and
 * drives a WanderAnimator on that anchor. Each addRing call appends a ring that grows from half
 * the anchor's smaller side to 90% of half this view's larger side. onDraw advances rings by
 * uptime and drops finished ones. resetPulse runs on attach, on every global layout, and when
 * anchor or active changes: it re-measures the anchor, clears the rings if that size changed, and
 * stops and discards the animator.
 */
package core.videocall.animation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView as t_2
import androidx.core.content.ContextCompat
import app.animation.WanderAnimator
import love.magicmirror.R

class PulseAvatarView(
    context: Context,
    attrs: AttributeSet?
) : t_2(context, attrs), ViewTreeObserver.OnGlobalLayoutListener {
    var anchor: View? = null
        set(value) {
            field = value
            resetPulse()
        }
    /**
     * Null when there is no anchor, the anchor is unmeasured, or the view is detached; addRing
     * draws nothing while null.
     */
    private var anchorSize: Int? = null
    var active = false
        set(value) {
            if (value != field) {
                field = value
                resetPulse()
            }
        }

    private var rings = arrayListOf<PulseRing>()
    private var animator: WanderAnimator? = null
    inner class PulseRing(val centerX: Float, val centerY: Float, val startRadius: Float, val endRadius: Float, val paint: Paint, delay: Int = 0) {
        var startTime = SystemClock.uptimeMillis() + delay
        var finished = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(this)
        resetPulse()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        anchorSize = null
        rings.clear()
        invalidate()
    }

    fun addRing() {
        if (!isAttachedToWindow) return
        anchor?.let { anchorView ->
            if (animator == null) animator = WanderAnimator(anchorView, 0.01, 40, 200)
            // Created lazily for the current anchor and reused until resetPulse discards it; a
            // random move starts only when the anchor has no animation of its own.
            animator?.apply {
                active = true
                startTime = System.currentTimeMillis()
                if (view.animation == null) moveToRandomPoint()
            }

        }
        anchorSize?.also {
            rings.add(PulseRing(
                width / 2.0f,
                height / 2.0f,
                it / 2.0f,
                Math.max(width, height) / 2.0f * 0.9f,
                paint
            ))
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var finishedAny = false
        // Each ring grows from its start to its end radius and fades out over 800 ms.
        rings.forEach {
            val time = SystemClock.uptimeMillis()
            if (it.startTime < time) {
                // Example: 400 ms in, progress 0.5 gives alpha 70 and a radius halfway between
                // start and end.
                if (it.startTime + 800 > time) {
                    val progress = (time - it.startTime).toFloat() / 800
                    it.paint.alpha = ((1 - progress) * 140).toInt()
                    canvas.drawCircle(it.centerX, it.centerY, (it.endRadius - it.startRadius) * progress + it.startRadius, it.paint)
                } else {
                    it.finished = true
                }
            }

            // Any unfinished ring, including one not yet started, requests another frame, so
            // drawing continues until every ring is done.
            if (it.finished) finishedAny = true
            else invalidate()
        }
        if (finishedAny) rings.removeAll { it.finished }
    }

    private val paint = Paint().apply {
        strokeWidth = resources.getDimensionPixelSize(R.dimen.videochat_incoming_avatar_pulse_width).toFloat()
        color = ContextCompat.getColor(context, R.color.videochat_action)
        style = Paint.Style.STROKE
    }

    private fun resetPulse() {
        if (!isAttachedToWindow) return
        // A width or height of 0 yields null, so rings wait until the anchor has been laid out.
        val newSize = anchor?.let { minOf(it.width, it.height).takeIf { it != 0 } }
        if (newSize != anchorSize) {
            anchorSize = newSize
            rings.clear()
            invalidate()
        }
        animator?.apply {
            active = false
            view.animation?.also {
                if (it.hasStarted()) it.cancel()
                it.reset()
            }
            view.setAnimation(null)
        }
        animator = null
    }

    override fun onGlobalLayout() {
        resetPulse()
    }
}
