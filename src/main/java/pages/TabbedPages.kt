package pages

import app.binding.ValueHolder
import source.ItemComparison
import source.ItemSource

/**
 * The pages of a tabbed pager, one tab each, told apart by keyOf; the screen's model fills
 * [pages], and each tab is named by titleOf.
 */
class TabbedPages<Page>(
    keyOf: (Page) -> Any?,
    private val titleOf: (Page) -> String,
) : ItemSource<Page>(keyOf, ItemComparison) {

    /**
     * The pages shown, in tab order.
     */
    val pages: ValueHolder<List<Page>> get() = this

    /**
     * The title of the tab at position.
     */
    fun titleAt(position: Int): String = titleOf(items[position])
}
