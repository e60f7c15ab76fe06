/*
 * Reports which rows of a RecyclerView are fully or partly on screen, through two event stores.
 * Once attached, a child view attaching or the list going idle schedules a VisibilityPoller for
 * this object 100 ms later on the main thread. A child detaching or a scroll starting cancels it.
 * poll walks the laid-out children and hands each position and item to primaryStore or
 * secondaryStore.
 */
package adapter

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.PairBinder
import app.recycler.RecyclerViewListener
import app.state2.BiEventHandlers
import visibility.VisibilityPoller

class ScrollPauser<Item>(
	checkWhen: Boolean
) : RecyclerViewListener {
	val primaryStore = BiEventHandlers<Int, Item>()
	val secondaryStore = BiEventHandlers<Int, Item>()
	/**
	 * These are the same objects as the stores, exposed only as PairBinder.
	 */
	val primaryView: PairBinder<Int, Item> = primaryStore
	val secondaryView: PairBinder<Int, Item> = secondaryStore
	private var result: RecyclerView? = null
	private val attachListener = AttachListener()
	private var scrollListener = ScrollStateListener()
	private val handler = Handler(Looper.getMainLooper())

	private fun setPaused(scrollState: Boolean) {
		// Clearing every pending callback first keeps at most one poller queued, so a burst of
		// attaches or scroll changes yields a single run 100 ms after the last one.
		handler.removeCallbacksAndMessages(null)
		if (scrollState)
			handler.postDelayed(VisibilityPoller(this), 100)
	}

	override fun onAttached(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
		if (result != null)
			throw IllegalStateException("Already attached.")
		result = recyclerView
		recyclerView.addOnChildAttachStateChangeListener(attachListener)
		recyclerView.addOnScrollListener(scrollListener)
	}

	override fun onDetached(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
		// Only the list that was passed to onAttached may detach.
		if (recyclerView != result)
			throw IllegalStateException("Not attached.")
		result = null
		recyclerView.removeOnChildAttachStateChangeListener(attachListener)
		recyclerView.removeOnScrollListener(scrollListener)
	}

	/**
	 * Tells primaryStore of every row wholly on screen and secondaryStore of every row partly on
	 * screen, with its position and item.
	 */
	fun poll() {
		val recyclerView = result ?: return
		val visible = Rect()
		for (index in 0 until recyclerView.childCount) {
			val child = recyclerView.getChildAt(index)
			@Suppress("UNCHECKED_CAST")
			val holder = recyclerView.getChildViewHolder(child) as? ItemViewHolder<*> ?: continue
			val item = holder.item as? Item ?: continue
			val position = holder.bindingAdapterPosition
			// getLocalVisibleRect returns false for a child wholly off screen, so such a child
			// goes to neither store.
			if (position == RecyclerView.NO_POSITION || !child.getLocalVisibleRect(visible)) continue
			// Full size in both directions means the row is wholly visible; a 200-pixel-tall child
			// showing 120 pixels goes to secondaryStore.
			if (visible.width() == child.width && visible.height() == child.height)
				primaryStore.acceptPair(position, item)
			else
				secondaryStore.acceptPair(position, item)
		}
	}

	private inner class AttachListener : RecyclerView.OnChildAttachStateChangeListener {
		override fun onChildViewAttachedToWindow(view: View) {
			setPaused(true)
		}

		override fun onChildViewDetachedFromWindow(view: View) {
			setPaused(false)
		}
	}

	private inner class ScrollStateListener : RecyclerView.OnScrollListener() {
		override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
			setPaused(newState == RecyclerView.SCROLL_STATE_IDLE)
		}
	}
}
