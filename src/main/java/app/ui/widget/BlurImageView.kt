/*
 * Image view that paints a processed snapshot of itself instead of drawing directly. draw renders
 * the normal image into an offscreen ARGB_8888 bitmap at the measured size and passes it to
 * processBitmap. It caches the result and paints that cache scaled over the view. The cache is
 * rebuilt on a size change and dropped when a different drawable instance is set.
 */
package app.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView as t_2
import app.screen.myprofile.edit.property.enums.neon.SelectedNeonImage

@Suppress("LeakingThis")
abstract class BlurImageView : t_2 {
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0,
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    private var cachedBitmap: Bitmap? = null

    abstract fun processBitmap(bitmap: Bitmap): Bitmap

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas?) {
        val width = measuredWidth
        val height = measuredHeight
        // Update bitmap on width / height change
        if (width > 0 && height > 0) {
            val bitmap = cachedBitmap?.let {
                if (it.width != measuredWidth || it.height != measuredHeight) {
                    // Resizing is not implemented for neon images
                    if (this is SelectedNeonImage) {
                        // A SelectedNeonImage fails on a resize instead of rebuilding.
                        throw NotImplementedError()
                    }
                    it.recycle()
                    null
                } else {
                    it
                }
            } ?: run {
                // Without a drawable nothing is cached, so nothing is painted.
                if (drawable != null) {
                    check(width > 0 && height > 0)
                    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    val c = Canvas(bitmap)
                    // super.draw paints onto the offscreen canvas, never onto the one passed in.
                    super.draw(c)
                    processBitmap(bitmap)
                } else {
                    null
                }
            }
            cachedBitmap = bitmap
        }
        cachedBitmap?.let { bitmap ->
            canvas?.drawBitmap(
                bitmap,
                null,
                Rect(0, 0, measuredWidth, measuredHeight),
                null,
            )
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        val previous = this.drawable
        super.setImageDrawable(drawable)
        // The cache is dropped only when the argument is not the same instance as the drawable
        // held before the call.
        if (drawable !== previous) {
            cachedBitmap?.recycle()
            cachedBitmap = null
        }
    }
}
