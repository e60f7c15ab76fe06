package app.adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * The rows a RecyclerView adapter shows, kept by a subclass that follows its own data: single
 * changes go through [insert], [update] and [notifyRemoved], a whole new list through
 * [submitItems], and each is told to the attached [adapter]. Rows are the same when keyOf gives
 * the same key, and unchanged when sameContent holds.
 */
abstract class DiffAdapter<K, Item>(
    private val keyOf: (Item) -> K,
    private val sameContent: (Item, Item) -> Boolean,
) {
    /**
     * The adapter told of every change; null while detached.
     */
    var adapter: RecyclerView.Adapter<*>? = null

    /**
     * The rows as shown.
     */
    val items: MutableList<Item> = ArrayList()

    open fun onAttachedToRecyclerView(view: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    open fun onDetachedFromRecyclerView(view: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        this.adapter = null
    }

    /**
     * Told after the row at position was bound.
     */
    abstract fun onPositionBound(position: Int)

    /**
     * Shows newItems instead of the rows shown, telling the adapter only what differs.
     */
    fun submitItems(newItems: List<Item>) {
        val oldItems = items.toList()
        // Copied because newItems may be items itself, which the clear below would otherwise empty
        // before addAll.
        val shown = newItems.toList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size
            override fun getNewListSize() = shown.size
            // Same key means same row, so a changed row is redrawn in place instead of being
            // removed and inserted.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                keyOf(oldItems[oldPosition]) == keyOf(shown[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                sameContent(oldItems[oldPosition], shown[newPosition])
        })
        // The rows must hold the new list before the adapter is told, since it reads them while
        // the updates are dispatched.
        items.clear()
        items.addAll(shown)
        adapter?.let { diff.dispatchUpdatesTo(it) }
    }

    /**
     * index may equal the size, which appends; the adapter is told after the row is in place.
     */
    fun insert(index: Int, item: Item) {
        items.add(index, item)
        adapter?.notifyItemInserted(index)
    }

    fun update(index: Int, item: Item) {
        items[index] = item
        adapter?.notifyItemChanged(index)
    }

    /**
     * Removes the row itself as well as telling the adapter.
     */
    fun notifyRemoved(index: Int) {
        items.removeAt(index)
        adapter?.notifyItemRemoved(index)
    }
}
