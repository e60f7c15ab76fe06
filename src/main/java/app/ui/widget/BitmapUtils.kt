/*
 * Stateless helpers that copy, overlay and blur bitmaps, each working on the bitmap passed in.
 */
package app.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BitmapUtils {
    /**
     * Returns a mutable copy in the same config, which a Canvas or blur can write into.
     */
    fun copyBitmap(bitmap: Bitmap): Bitmap =
        bitmap.copy(bitmap.config, true)

    fun drawInto(bitmap: Bitmap, overlay: Bitmap) {
        // A null source rect and null paint draw the whole overlay scaled to fill the bitmap.
        Canvas(bitmap).drawBitmap(
            overlay,
            null,
            Rect(0, 0, bitmap.width, bitmap.height),
            null,
        )
    }

    fun blur(bitmap: Bitmap, context: Context, radius: Float) {
        // Blurs in place by copying the result back into the input bitmap; a RenderScript context
        // is created and destroyed on every call.
        val rs = RenderScript.create(context)
        val input = Allocation.createFromBitmap(rs, bitmap)
        val output = Allocation.createTyped(rs, input.type)
        val blur = ScriptIntrinsicBlur.create(rs, input.element).apply {
            setInput(input)
            setRadius(radius)
        }
        blur.forEach(output)
        output.copyTo(bitmap)
        rs.destroy()
    }
}
