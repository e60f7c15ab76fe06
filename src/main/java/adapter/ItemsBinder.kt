/*
 * Fills a plain ViewGroup with one inflated row per list item, rebuilding every row whenever a
 * different list is set. The rows sit after the children the group had when the binder was made.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import app.binding.ValueHolder
import app.ui.fragment.DestroyableActions

class ItemsBinder<Item : Any>(
	parent: ViewGroup,
	layoutId: Int,
	private val presenter: (View, Item) -> DestroyableActions,
	private val onItemBound: ((Int, Item) -> Unit)?
) : ValueHolder<List<Item>> {
	private val parent = parent
	private val layoutId = layoutId
	private val initialChildCount = parent.childCount
	private val holders = ArrayList<ItemViewHolder<Item>>()

	override var value: List<Item> = emptyList()
		set(newValue) {
			// Lists are compared by contents, so setting an equal list keeps the existing rows
			// untouched.
			if (newValue == field) return
			field = newValue

			holders.forEach { holder ->
				holder.unbind()
				parent.removeView(holder.itemView)
			}
			holders.clear()

			newValue.forEachIndexed { index, item ->
				val callback = when (onItemBound) {
					null -> null
					else -> { data: Item -> onItemBound(index, data) }
				}
				val holder = ItemViewHolder(
					parent = parent,
					layoutId = layoutId,
					createPresenter = presenter,
					onClick = callback
				)
				holder.bind(item)
				// With 2 children present at construction, the rows go to indexes 2, 3, 4 in
				// order.
				parent.addView(
					holder.itemView,
					holders.size + initialChildCount
				)
				holders += holder
			}
		}
}
