/*
 * Sends a pager back to its first page, with no smooth scroll, whatever value triggered the call.
 */
package app.features

import androidx.viewpager2.widget.ViewPager2

class ScrollToFirstPage(private val pager: ViewPager2) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // The pager is reset only when it has child views; with none, the call does nothing.
        if (pager.childCount > 0) {
            pager.setCurrentItem(0, false)
        }
    }
}
