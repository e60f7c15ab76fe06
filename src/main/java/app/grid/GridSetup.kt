/*
 * Turns a RecyclerView into a grid after its first layout pass, when its width is known, using
 * either the fixed span count or as many columns as fit the minimum item size. Half the spacing
 * becomes list padding and half goes on every side of each item, so outer edges and inner gaps are
 * both one spacing wide. The computed sizes are then passed to the caller.
 */
package app.grid

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * The total width of the grid is divided by the span count, resulting in columns with equal width.
 */
class GridSetup(
	private val recyclerView: RecyclerView,
	private val spanCount: Int? = null,
	@DimenRes minItemSize: Int? = null,
	@DimenRes spacing: Int? = null,
	@DimenRes gridWidth: Int? = null,
	private val itemSpanSize: Int = 1,
	private val includeEdge: Boolean = false,
) {
	private val spacing = spacing?.let { recyclerView.resources.getDimensionPixelSize(it) } ?: 0
	/**
	 * Integer halving: a spacing of 5 gives 2, so edges and gaps both come out 4 px.
	 */
	private val spacingOffset = this.spacing / 2
	private val minItemSizePx = minItemSize?.let { recyclerView.resources.getDimensionPixelSize(it) } ?: 0

	init {
		require((spanCount == null) xor (minItemSize == null)) { "You need to set either span count or min item width, but not both." }
		// A minimum size that resolves to 0 px, with zero spacing, would make the column fit below
		// divide by zero.
		require(minItemSize == null || minItemSizePx > 0) { "Invalid min item size: $minItemSizePx" }
	}

	/**
	 * Same as [whenLaidOut].
	 */
	fun attach(action: ((GridMetrics) -> Unit)?) = whenLaidOut(action)

	fun whenLaidOut(action: ((GridMetrics) -> Unit)?) {
		recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				// Removed first so this setup runs once per call; each call still registers its
				// own listener and adds its own decoration.
				recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
				val contentWidth = recyclerView.measuredWidth - spacingOffset * 2
				// Example: width 1000, spacing 16 and minimum 100 give content 984 and 984 / 116 =
				// 8 columns of 123 px, with 107 px of item content. At least one column is always
				// kept.
				val actualSpanCount = spanCount ?: max(contentWidth / (minItemSizePx + spacing), 1)
				val contentColumnWidth = contentWidth / actualSpanCount
				val gridMetrics = GridMetrics(
					spanCount = actualSpanCount,
					columnWidth = contentColumnWidth,
					contentWidth = contentColumnWidth - spacing
				)
				if (spacing != 0) {
					recyclerView.addItemDecoration(UniformSpacing(spacing))
				}
				recyclerView.setPadding(spacingOffset, spacingOffset, spacingOffset, spacingOffset)
				recyclerView.clipToPadding = false
				recyclerView.layoutManager = GridLayoutManager(recyclerView.context, actualSpanCount, itemSpanSize, includeEdge)
				action?.invoke(gridMetrics)
			}
		})
	}

	data class GridMetrics(val spanCount: Int, val columnWidth: Int, val contentWidth: Int)

	private class UniformSpacing(spacing: Int) : RecyclerView.ItemDecoration() {
		private val offset = spacing / 2

		override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
			outRect.left = offset
			outRect.right = offset
			outRect.top = offset
			outRect.bottom = offset
		}
	}
}
