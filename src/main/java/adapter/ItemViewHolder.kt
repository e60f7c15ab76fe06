/*
 * Holds one inflated row and the presenter built for its current item. bind replaces any earlier
 * presenter by destroying it first, unbind clears both, and a click reaches onClick only while an
 * item is bound.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.hint.ActionClickAdapter
import app.ui.fragment.DestroyableActions

class ItemViewHolder<Item : Any>(
	parent: ViewGroup,
	layoutId: Int,
	private val createPresenter: (View, Item) -> DestroyableActions,
	private val onClick : ((Item)->Unit)?
) : RecyclerView.ViewHolder(
	LayoutInflater.from(parent.context).inflate(
		layoutId,
		parent,
		false
	)
) {
	companion object {
		const val DEFAULT_POSITION = 0
	}
	private var data: Item? = null
	private var presenter: DestroyableActions? = null

	/**
	 * The item bound, or null while unbound.
	 */
	val item: Item? get() = data

	/**
	 * Passes the bound item to the click handler; an unbound row ignores the click.
	 */
	fun performClick() {
		data?.let { onClick?.invoke(it) }
	}

	init {
		// The row gets a click listener only when a handler is given.
		if (onClick != null)
			itemView.setOnClickListener(ActionClickAdapter(this))
	}

	fun bind(data: Item) {
		// Unbinding first destroys the old presenter, so a reused holder never keeps two alive.
		unbind()
		this.data = data
		presenter = createPresenter(
			itemView,
			data
		)
	}

	fun unbind() {
		data = null
		presenter?.destroy()
		presenter = null
	}
}
