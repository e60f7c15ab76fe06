/*
 * Item decoration that puts half of a spacing dimension on every side of each item, so
 * neighbouring items end up one full spacing apart.
 */
package app.grid

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

class ResourceSpacing(context: Context, @DimenRes spacingRes: Int) : RecyclerView.ItemDecoration() {
	private val offset = context.resources.getDimensionPixelSize(spacingRes) / 2

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		outRect.left = offset
		outRect.right = offset
		outRect.top = offset
		outRect.bottom = offset
	}
}
