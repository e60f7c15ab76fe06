/*
 * Adapts an ItemSource's list to a RecyclerView, passing view types, holder creation, binding and
 * recycling to an ItemDisplay. Every holder is created with eventBus.fireEvent as its click
 * handler, so row clicks come out of eventBus, which selectionHelper and itemClicks also expose.
 * Attach and detach are forwarded to the display, the source and each registered
 * RecyclerViewListener.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.Bindable
import app.recycler.RecyclerViewListener
import app.state2.EventSource
import display.ItemDisplay
import source.ItemSource

class ItemAdapter<Item : Any>(
	private val source: ItemSource<Item>,
	factory: ItemDisplay<Item, ItemViewHolder<Item>>,
	private val idProvider: ((Item)->Long)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private var display = factory
	/**
	 * Set while attached, so that addAttachListener can notify late listeners at once.
	 */
	private var recyclerView: RecyclerView? = null
	private val attachListeners = ArrayList<RecyclerViewListener>()
	val eventBus = EventSource<Item>()
	val selectionHelper: Bindable<Item> = eventBus
	/**
	 * The same clicks as selectionHelper.
	 */
	val itemClicks: EventSource<Item> get() = eventBus

	init {
		// Stable ids are turned on only when an id function is given, since without one getItemId
		// can only return NO_ID.
		if (idProvider != null) setHasStableIds(true)
	}

	/**
	 * Positions index source.items directly, so counts and positions hold only while that list
	 * matches what the adapter last reported.
	 */
	override fun getItemCount(): Int = source.items.size

	override fun getItemId(position: Int): Long =
		idProvider?.invoke(source.items[position]) ?: RecyclerView.NO_ID

	@Suppress("UNCHECKED_CAST")
	override fun getItemViewType(position: Int): Int =
		display.getItemViewType(source.items[position])

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		this.recyclerView = recyclerView
		// On attach the display goes before the source; on detach the source goes before the
		// display. Listeners come last both ways.
		display.attach(recyclerView, this)
		source.attach(recyclerView, this)
		attachListeners.forEach { it.onAttached(recyclerView, this) }
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		@Suppress("UNCHECKED_CAST")
		holder as ItemViewHolder<Item>
		display.bind(holder, source.items[position])
		// The source is told of each bound position after the row has been filled.
		source.onBind(position)
	}

	@Suppress("UNCHECKED_CAST")
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
		display.createViewHolder(parent, viewType, eventBus::fireEvent)

	override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
		this.recyclerView = null
		source.detach(recyclerView, this)
		display.detach(recyclerView, this)
		attachListeners.forEach { it.onDetached(recyclerView, this) }
	}

	@Suppress("UNCHECKED_CAST")
	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		display.unbind(holder as ItemViewHolder<Item>)
	}

	fun addAttachListener(listener: RecyclerViewListener) {
		attachListeners.add(listener)
		// A listener added while attached is told at once, so it does not miss the attach that
		// already happened.
		recyclerView?.let { listener.onAttached(it, this) }
	}

	/**
	 * Adds listener as addAttachListener does.
	 */
	fun setOptions(listener: RecyclerViewListener) = addAttachListener(listener)
}
