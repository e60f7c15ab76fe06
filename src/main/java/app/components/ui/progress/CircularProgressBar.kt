/*
 * Draws a circular progress ring: either a determinate arc from 12 o'clock with a percentage
 * label, or an indeterminate spinning arc. Setting progress starts an ObjectAnimator on the
 * helper's drawCycle property; the helper calls back with the label mode and value, which are
 * stored here before invalidate. onMeasure computes the center, radius, arc bounds and text
 * metrics that onDraw depends on. Visibility and focus changes ask the helper to redraw or to stop
 * animating.
 */
package app.components.ui.progress

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import love.magicmirror.R
import util.interpolate
import util.roundToWhole

class CircularProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val strokeWidth: Float
    private val maxTextSize: Float

    private val arcPaint: Paint
    private val circlePaint: Paint
    /**
     * Null when the maximum text size is zero or less, which turns the percentage label off.
     */
    private val textPaint: Paint?
    private val animationHelper = ProgressAnimationHelper(this) { labelMode, progress ->
        this.labelMode = labelMode
        this.progressValue = progress
        invalidate()
    }

    /**
     * Null selects the indeterminate spinner; a number is the filled fraction, where 1 is a full
     * circle.
     */
    var progress: Float? = 0f
        set(progress) {
            field = progress
            if (progress != animationHelper.targetCycle) {
                if (progress != null) {
                    // Animates from the previous target rather than the value on screen, e.g. 0.2
                    // to 0.5 over 300 ms; a null previous target starts from 0.
                    val startCycle = animationHelper.targetCycle ?: 0.0f
                    animationHelper.animator?.end()
                    animationHelper.animator = ObjectAnimator.ofFloat(animationHelper, "drawCycle", startCycle, progress).apply {
                        duration = 300
                        interpolator = DecelerateInterpolator()
                        start()
                    }
                } else {
                    animationHelper.animator?.end()
                    // Indeterminate mode loops drawCycle from 0 to 1 every second forever;
                    // auto-cancel lets a later animator on the same property cancel this one.
                    animationHelper.animator = ObjectAnimator.ofFloat(animationHelper, "drawCycle", 0.0f, 1.0f).apply {
                        duration = 1000
                        interpolator = LinearInterpolator()
                        repeatMode = ValueAnimator.RESTART
                        repeatCount = Animation.INFINITE
                        setAutoCancel(true)
                        start()
                    }
                }
                // Stored after the animator starts; the helper reads targetCycle != null on each
                // frame to choose label mode.
                animationHelper.targetCycle = progress
            }
        }

    init {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0)
        // Attributes are read by index: color, stroke width, maximum text size; defaults are
        // mid-grey, 4 dp, and 12 times the stroke width (48 dp at the default stroke).
        val color = a.getColor(0, Color.argb(255, 128, 128, 128))
        strokeWidth = a.getDimension(1, 4 * context.resources.displayMetrics.density)
        maxTextSize = a.getDimension(2, 12 * strokeWidth)
        a.recycle()
        arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = this@CircularProgressBar.strokeWidth
            this.color = color
        }
        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            this.color = color
        }
        textPaint = if (maxTextSize > 0) {
            TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                this.textAlign = Paint.Align.CENTER
            }
        } else null
    }

    private val arcBounds = RectF()
    private var textOffsetY = 0f
    private var progressValue = 0f
    private var labelMode: Boolean = false
    private var centerX: Float = 0f
    private var centerY: Float = 0f
    private var radius: Float = 0f

    private fun drawProgressArc(canvas: Canvas, start: Float, end: Float) {
        // Progress is measured in turns; Canvas angle 0 points to 3 o'clock, so a quarter-turn
        // shift moves the start to 12.
        val offset = -0.25f // 0 is 12 o'clock.
        canvas.drawArc(arcBounds, (start + offset) * 360f, (end - start) * 360f, false, arcPaint)
        // Round dots cap both ends; a zero-length arc draws no dots.
        if (start != end) {
            drawDot(canvas, start)
            drawDot(canvas, end)
        }
    }

    private fun drawDot(canvas: Canvas, progress: Float) {
        // The angle runs clockwise from 12 o'clock; y subtracts the cosine because screen y grows
        // downward, e.g. 0.25 gives (centerX + radius, centerY).
        val angle = progress * PI * 2
        val x = centerX + radius * sin(angle)
        val y = centerY - radius * cos(angle)
        canvas.drawCircle(x.toFloat(), y.toFloat(), strokeWidth / 2, circlePaint)
    }

    override fun onDraw(canvas: Canvas) {
        if (labelMode) {
            drawProgressArc(canvas, 0f, progressValue)
            val value = progressValue
            // The label is the value times 100 passed through roundToWhole, followed by "%", and
            // moved down by textOffsetY to center it vertically.
            textPaint?.let { canvas.drawText("${roundToWhole(value * 100)}%", centerX, centerY + textOffsetY, it) }
        } else {
            // The 0..1 cycle is scaled to 0..3. Below 1 both ends grow linearly: at 0.5, start is
            // 0.2 and end is 0.6 turns. Above 1, end switches to interpolate, and above 2 start
            // does too.
            val progress = progressValue * 3
            val start = if (progress > 2) progress.interpolate(2f, 1.2f, 0.8f) else 0.4f * progress
            val end = if (progress > 1) progress.interpolate(1f, 0.4f, 1.2f) else 1.2f * progress
            drawProgressArc(canvas, start, end)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultWidth = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val defaultHeight = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        // Content size, excluding padding.
        val measuredWidth = defaultWidth - paddingLeft - paddingRight
        val measuredHeight = defaultHeight - paddingTop - paddingBottom
        setMeasuredDimension(defaultWidth, defaultHeight)
        centerX = (paddingLeft + defaultWidth - paddingRight) / 2.0f
        centerY = (paddingTop + defaultHeight - paddingBottom) / 2.0f
        // Half the stroke lies outside the radius, so subtracting the full stroke width keeps it
        // inside, e.g. 100 px content with a 4 px stroke gives radius 48.
        radius = (min(measuredWidth, measuredHeight) - strokeWidth) / 2.0f
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        textPaint?.let { paint ->
            paint.textSize = min(maxTextSize, (radius - strokeWidth / 2) * 0.6f)
            // Baseline offset that centers the text box on centerY: half the text height minus the
            // descent.
            textOffsetY = (paint.descent() - paint.ascent()) / 2 - paint.descent()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        animationHelper.notifyProgress()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        animationHelper.notifyProgress()
    }
}
