package source

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.ValueHolder
import app.store.ListEditor

/**
 * The items an adapter shows. Setting value, or a change in store while an adapter is attached,
 * tells every attached adapter which rows were inserted, removed, moved or changed: rows are the
 * same when keyOf gives the same key, and unchanged when sameContent holds.
 */
open class ItemSource<Item>(
	protected val keyOf: Item.() -> Any?,
	private val sameContent: (Item, Item) -> Boolean,
	private val store: ListEditor<*, Item>? = null,
) : ValueHolder<List<Item>> {
	private val adapters = ArrayList<RecyclerView.Adapter<*>>()
	private var stopObserving: (() -> Unit)? = null
	private var shown: List<Item> = emptyList()

	/**
	 * The items shown, read as a list; writing its value shows a new list, as value does.
	 */
	val items: Items = Items()

	inner class Items : AbstractList<Item>(), ValueHolder<List<Item>> {
		override val size: Int get() = shown.size

		override fun get(index: Int): Item = shown[index]

		override var value: List<Item>
			get() = shown
			set(newItems) {
				this@ItemSource.value = newItems
			}
	}

	override var value: List<Item>
		get() = shown
		set(newItems) {
			show(arrange(newItems))
		}

	/**
	 * The same items as value; null empties the list.
	 */
	val values: ValueHolder<List<Item>?> = object : ValueHolder<List<Item>?> {
		override var value: List<Item>?
			get() = shown
			set(newItems) {
				this@ItemSource.value = newItems ?: emptyList()
			}
	}

	/**
	 * The items shown, in order.
	 */
	fun items(): List<Item> = shown

	/**
	 * The order newItems are shown in; as given, unless a subclass sorts them.
	 */
	protected open fun arrange(newItems: List<Item>): List<Item> = newItems

	/**
	 * Shows newItems in this order, telling the attached adapters what changed.
	 */
	protected fun show(newItems: List<Item>) {
		// shown is replaced before the diff is dispatched, so an adapter that reads items while it
		// is being notified already sees the new list.
		val oldItems = shown
		// This copies the list, so a later change to the caller's list cannot alter what is shown
		// without a diff.
		val newList = newItems.toList()
		shown = newList
		val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
			override fun getOldListSize() = oldItems.size
			override fun getNewListSize() = newList.size
			// Rows with equal keys are the same row even when their content differs;
			// areContentsTheSame then decides whether the row is reported as changed.
			override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
				keyOf(oldItems[oldPosition]) == keyOf(newList[newPosition])
			override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
				sameContent(oldItems[oldPosition], newList[newPosition])
		})
		// Every attached adapter gets the same diff, since they all show this one list.
		adapters.forEach { diff.dispatchUpdatesTo(it) }
	}

	/**
	 * Moves the item at from to to; the attached adapters are told only when notify is set, as
	 * when the list itself already shows the move (a drag).
	 */
	fun move(from: Int, to: Int, notify: Boolean) {
		// shown is never edited in place. For example, move(0, 2) on [a, b, c] gives the new list
		// [b, c, a].
		val moved = shown.toMutableList()
		moved.add(to, moved.removeAt(from))
		shown = moved
		// Without notify the adapters hear nothing, so they must already show the new order
		// themselves.
		if (notify) adapters.forEach { it.notifyItemMoved(from, to) }
	}

	/**
	 * The store is followed only while at least one adapter is attached.
	 */
	open fun attach(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
		adapters.add(adapter)
		// Only the first attached adapter starts observing; later adapters share that one
		// subscription.
		if (store != null && stopObserving == null) {
			// Lists from the store go through value, so they are arranged and diffed like any
			// value that is set.
			stopObserving = store.observeList(onList = { value = it })
		}
	}

	open fun detach(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
		adapters.remove(adapter)
		// Observing stops only once the last adapter is gone.
		if (adapters.isEmpty()) {
			stopObserving?.invoke()
			stopObserving = null
		}
	}

	/**
	 * Told after the row at position was bound; a paging source loads further items from here.
	 */
	open fun onBind(position: Int) {}
}
