/*
 * Item decoration for vertical row spacing: the first row gets a full spacing above, the last row
 * a full spacing below, and every inner edge gets half, so adjacent rows are one spacing apart.
 */
package app.grid

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class RowSpacing(context: Context, @DimenRes spacingRes: Int) : RecyclerView.ItemDecoration() {

	private var cachedSpanCount: Int? = null
	private val spacing: Int = context.resources.getDimensionPixelSize(spacingRes)
	private val halfSpacing = spacing / 2

	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		// The span count is read on the first call and reused afterwards. Layout managers other
		// than the two grid types count as one span.
		val spanCount = cachedSpanCount ?: run {
			val layoutManager = parent.layoutManager
			val calculatedSpanCount = when (layoutManager) {
				is GridLayoutManager -> layoutManager.spanCount
				is StaggeredGridLayoutManager -> layoutManager.spanCount
				else -> 1
			}.also { cachedSpanCount = it }
			calculatedSpanCount
		}
		val itemPosition = parent.getChildViewHolder(view).bindingAdapterPosition
		val isFirstRow = itemPosition < spanCount
		// Compares 1-based row numbers: with 10 items and 3 spans the last row is 4, so only item
		// 9 falls in it.
		val isLastRow = (itemPosition / spanCount + 1) == ((state.itemCount - 1) / spanCount + 1)

		outRect.top = if (isFirstRow) spacing else halfSpacing
		outRect.bottom = if (isLastRow) spacing else halfSpacing
	}
}
