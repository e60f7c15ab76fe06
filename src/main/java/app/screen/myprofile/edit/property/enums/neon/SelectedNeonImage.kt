/*
 * Renders an image with a wide glow by blurring a copy of the bitmap heavily and layering it under
 * the sharp original.
 */
package app.screen.myprofile.edit.property.enums.neon

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import app.ui.widget.BitmapUtils
import app.ui.widget.BlurImageView

class SelectedNeonImage(context: Context, attrs: AttributeSet?) : BlurImageView(context, attrs, 0) {
	override fun processBitmap(bitmap: Bitmap): Bitmap {
		// The blur changes this copy in place, so the input bitmap stays unblurred for the final
		// layer.
		val blurSource = BitmapUtils.copyBitmap(bitmap)
		// 25f gives a broader glow than the 5f in NeutralNeonImage.
		BitmapUtils.blur(blurSource, context, 25f)

		// The blurred copy is drawn twice beneath the original to form the glow
		val result = BitmapUtils.copyBitmap(bitmap)
		BitmapUtils.drawInto(result, blurSource)
		BitmapUtils.drawInto(result, blurSource)
		// Drawn last, the original stays sharp on top of the glow.
		BitmapUtils.drawInto(result, bitmap)

		return result
	}
}
