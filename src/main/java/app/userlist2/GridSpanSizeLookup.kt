/*
 * Gives each grid position one column, except items whose adapter id is Long.MAX_VALUE, which span
 * the full row.
 */
package app.userlist2

import androidx.recyclerview.widget.GridLayoutManager
import app.grid.GridSetup

class GridSpanSizeLookup(val fragment: UserListFragment2, private val gridConfig: GridSetup.GridMetrics) : GridLayoutManager.SpanSizeLookup() {
  override fun getSpanSize(position: Int): Int {
    // With no adapter attached the id is null and the item falls back to one column.
    val itemId = fragment.list.adapter?.getItemId(position)
    // Items with the maximum id fill the whole row
    return if (itemId == null || itemId != Long.MAX_VALUE) 1 else gridConfig.spanCount
  }
}
