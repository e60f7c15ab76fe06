/*
 * Renders an image with a soft glow by blurring a copy of the bitmap lightly and layering it under
 * the sharp original.
 */
package app.screen.myprofile.edit.property.enums.neon

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import app.ui.widget.BitmapUtils
import app.ui.widget.BlurImageView

class NeutralNeonImage(context: Context, attrs: AttributeSet?) : BlurImageView(context, attrs, 0) {
	override fun processBitmap(bitmap: Bitmap): Bitmap {
		// The blur works on this copy in place, since its return value is not used, so the input
		// bitmap stays sharp for the top layer.
		val blurredSource = BitmapUtils.copyBitmap(bitmap)
		// 5f is a much lighter blur than the 25f in SelectedNeonImage, giving a tighter glow.
		BitmapUtils.blur(blurredSource, context, 5f)

		// The blurred copy is drawn twice beneath the original to form the glow
		val result = BitmapUtils.copyBitmap(bitmap)
		BitmapUtils.drawInto(result, blurredSource)
		BitmapUtils.drawInto(result, blurredSource)
		// The original is drawn last so its sharp edges sit above the glow.
		BitmapUtils.drawInto(result, bitmap)

		return result
	}
}
