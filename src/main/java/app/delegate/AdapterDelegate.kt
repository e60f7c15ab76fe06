package app.delegate

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import adapter.ItemViewHolder
import display.ItemClick
import display.ItemDisplay

/**
 * What an adapter hands on to for items of one type: their view types, holders and binding, and
 * the adapter's attach, detach and recycle events. As an [ItemDisplay] each call goes to the
 * matching on... member; its holders are [ItemViewHolder]s.
 */
interface AdapterDelegate<Item : Any> : ItemDisplay<Item, ItemViewHolder<Item>> {
	override fun getItemViewType(item: Item): Int
	fun onCreateViewHolder(group: ViewGroup, viewType: Int, onClick: (Item) -> Unit): RecyclerView.ViewHolder
	fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Item)
	fun onViewRecycled(holder: RecyclerView.ViewHolder)
	fun onAttachedToRecyclerView(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>)
	fun onDetachedFromRecyclerView(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>)

	/**
	 * onCreateViewHolder must return an ItemViewHolder, or this throws ClassCastException; the
	 * item type itself is not checked.
	 */
	@Suppress("UNCHECKED_CAST")
	override fun createViewHolder(parent: ViewGroup, viewType: Int, onClick: ItemClick<Item>?): ItemViewHolder<Item> =
		onCreateViewHolder(parent, viewType, onClick?.let { it::onClick } ?: {}) as ItemViewHolder<Item>

	/**
	 * Each ItemDisplay call below goes to its matching on... member. With no ItemClick, clicks go
	 * to a no-op.
	 */
	override fun bind(holder: ItemViewHolder<Item>, item: Item) = onBindViewHolder(holder, item)

	/**
	 * Unbinding is the recycle event.
	 */
	override fun unbind(holder: ItemViewHolder<Item>) = onViewRecycled(holder)

	override fun attach(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) =
		onAttachedToRecyclerView(recyclerView, adapter)

	override fun detach(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) =
		onDetachedFromRecyclerView(recyclerView, adapter)
}
