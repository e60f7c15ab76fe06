/*
 * Receives grid metrics and installs a span lookup built from them on the fragment's list.
 */
package app.userlist2

import androidx.recyclerview.widget.GridLayoutManager
import app.grid.GridSetup

class SpanLookupInstaller(val fragment: UserListFragment2) : (GridSetup.GridMetrics) -> Unit {
  override fun invoke(gridConfig: GridSetup.GridMetrics) {
    // The list must already use a GridLayoutManager, or this cast throws.
    val layoutManager = fragment.list.layoutManager as GridLayoutManager
    layoutManager.spanSizeLookup = GridSpanSizeLookup(fragment, gridConfig)
  }
}
