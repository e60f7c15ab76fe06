package display

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapter.ItemViewHolder
import app.ui.fragment.DestroyableActions

/**
 * How an adapter shows its items: the view type of each item, its holder, binding and unbinding,
 * and the adapter's attach and detach.
 */
interface ItemDisplay<Item : Any, Holder : ItemViewHolder<Item>> {
	fun getItemViewType(item: Item): Int

	/**
	 * onClick may be null, and then the holder is built without a click callback.
	 */
	fun createViewHolder(parent: ViewGroup, viewType: Int, onClick: ItemClick<Item>?): Holder

	fun bind(holder: Holder, item: Item)

	fun unbind(holder: Holder)

	/**
	 * These are empty defaults, so a display that keeps no state per adapter need not override
	 * attach or detach.
	 */
	fun attach(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {}

	fun detach(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {}
}

/**
 * A click on an item; its own type keeps ItemDisplay.createViewHolder apart, on the JVM, from the
 * createViewHolder(group, layoutId, onClick) of the delegates that are displays too.
 */
fun interface ItemClick<in Item> {
	fun onClick(item: Item)
}

/**
 * Shows each item in a view inflated from layoutId, with the presenter binder makes for that view
 * and item; every item has viewType, and spans spanSize columns of a grid.
 */
open class LayoutDisplay<Item : Any>(
	private val viewType: Int,
	private val layoutId: Int,
	private val binder: (View, Item) -> DestroyableActions,
	val spanSize: Int,
) : ItemDisplay<Item, ItemViewHolder<Item>> {
	/**
	 * Every item of this display gets the same view type, whatever its content.
	 */
	override fun getItemViewType(item: Item): Int = viewType

	/**
	 * A null onClick stays null. Otherwise the holder gets a reference to its onClick.
	 */
	override fun createViewHolder(parent: ViewGroup, viewType: Int, onClick: ItemClick<Item>?): ItemViewHolder<Item> =
		ItemViewHolder(parent, layoutId, binder, onClick?.let { it::onClick })

	override fun bind(holder: ItemViewHolder<Item>, item: Item) {
		holder.bind(item)
	}

	override fun unbind(holder: ItemViewHolder<Item>) {
		holder.unbind()
	}
}

/**
 * One layout for every item of the given view type, bound by binder.
 */
fun <Item : Any> ItemDisplay(
	viewType: Int,
	layoutId: Int,
	binder: (View, Item) -> DestroyableActions,
	spanSize: Int,
): ItemDisplay<Item, ItemViewHolder<Item>> = LayoutDisplay(viewType, layoutId, binder, spanSize)
