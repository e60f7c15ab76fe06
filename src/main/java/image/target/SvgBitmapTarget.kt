/*
 * Glide target that turns a decoded SVG into a bitmap at a requested size and passes it to a
 * callback. It takes the source size from the document's own dimensions, then from its view box,
 * then from the requested size. A warning is logged and null is delivered when neither dimension
 * can be found.
 */
package image.target

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import app.logging.Logger
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.caverock.androidsvg.RenderOptions
import com.caverock.androidsvg.SVG

class SvgBitmapTarget constructor(
    val width: Int?,
    val height: Int?,
    val logger: Logger,
    val callback: (Bitmap?) -> Unit
) : CustomTarget<SVG>() {

    override fun onResourceReady(resource: SVG, transition: Transition<in SVG>?) {
        val svg = resource

        // Non-positive document sizes and view boxes fall through; a zero requested size also
        // yields null.
        val sourceWidth = svg.documentWidth.takeIf { it > 0 }
            ?: svg.documentViewBox?.width()?.takeIf { it > 0 }
            ?: width?.takeIf { it != 0 }?.toFloat()

        val sourceHeight = svg.documentHeight.takeIf { it > 0 }
            ?: svg.documentViewBox?.height()?.takeIf { it > 0 }
            ?: height?.takeIf { it != 0 }?.toFloat()

        if (sourceWidth != null && sourceHeight != null) {
            // A null requested side leaves that axis at scale 1.
            val widthScale = (if (width != null) width.toFloat() / sourceWidth else 1f)
            val heightScale = (if (height != null) height.toFloat() / sourceHeight else 1f)
            // The smaller factor keeps the aspect ratio; for a 200x100 source and a 100x100
            // request, the factors are 0.5 and 1, so the bitmap is 100x50.
            val scale = if (widthScale <= heightScale)
                widthScale
            else
                heightScale

            val bitmap = Bitmap.createBitmap(
                (if (scale == 1f) sourceWidth else sourceWidth * scale).toInt(),
                (if (scale == 1f) sourceHeight else sourceHeight * scale).toInt(),
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)

            val renderOptions = RenderOptions()
            // Default render options are passed, so no explicit viewport or size is set here.
            svg.renderToCanvas(canvas, renderOptions)

            callback.invoke(bitmap)

        } else {
            logger.warn("Incomplete dimensions for SVG target.")
            callback.invoke(null)
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // nothing to do 'ere
    }
}
