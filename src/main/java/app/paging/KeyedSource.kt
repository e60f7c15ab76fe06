package app.paging

import androidx.recyclerview.widget.RecyclerView
import app.store.Session
import source.ItemSource

/**
 * The items of a paged source, told apart by keyOf. While an adapter is attached the source is
 * asked for enough items to fill the rows bound so far and [PAGE_AHEAD] more, so it loads page
 * after page as the list scrolls.
 */
open class KeyedSource<Item>(
    keyOf: (Item) -> Any?,
    val source: Session<*, Item>,
) : ItemSource<Item>(keyOf, { item1, item2 -> item1 == item2 }, source.getListEditor()) {

    // The first page is asked for before any row is bound, so an empty list has rows to bind at
    // all.
    override fun attach(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        super.attach(recyclerView, adapter)
        source.setCapacity(PAGE_AHEAD)
    }

    override fun onBind(position: Int) {
        // Binding position 9 asks for 30 items: the ten rows up to it and PAGE_AHEAD more.
        source.setCapacity(position + 1 + PAGE_AHEAD)
    }

    companion object {
        /**
         * How many items past the last bound row are loaded ahead.
         */
        const val PAGE_AHEAD = 20
    }
}
