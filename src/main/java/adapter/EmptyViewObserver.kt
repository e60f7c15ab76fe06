/*
 * Scrolls a RecyclerView to its first or last row when the adapter's contents change in chosen
 * ways. The owner calls onAttached, which may post an unanimated jump and then registers this
 * object as the adapter's data observer. Insert and remove callbacks then post smooth scrolls
 * through PostPosition. onDetached unregisters and clears the shared references that PostPosition
 * reads when it runs.
 */
package adapter

import androidx.recyclerview.widget.RecyclerView
import app.recycler.RecyclerViewListener

class EmptyViewObserver(
	private val showWhenEmpty: Boolean = false,
	private val showWhenInsertedFirst: Boolean = false,
	private val showWhenRemovedLast: Boolean = false,
	private val showWhenRemovedFirst: Boolean = false
) : RecyclerView.AdapterDataObserver(), RecyclerViewListener {
	/**
	 * The list being scrolled. It is non-null exactly while attached, and PostPosition reads it
	 * when it runs, so a post that runs after onDetached does nothing.
	 */
	private var result: RecyclerView? = null
	private var adapterData: RecyclerView.Adapter<*>? = null

	override fun onAttached(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
		if (result != null)
			throw IllegalStateException("Already attached.")
		result = recyclerView
		adapterData = adapter
		// An initial jump happens only when exactly one of the two flags is set; with both or
		// neither set, nothing is posted. The jump is posted, so it runs after the current layout
		// pass.
		if (showWhenEmpty && !showWhenRemovedLast)
			postWithFirstPosition(false)
		else if (!showWhenEmpty && showWhenRemovedLast)
			postWithLastPosition(false)
		adapter.registerAdapterDataObserver(this)
	}

	override fun onDetached(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
		if (recyclerView != result)
			throw IllegalStateException("Not attached.")
		adapter.unregisterAdapterDataObserver(this)
		result = null
		adapterData = null
	}

	override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
		// An insert at the top with showWhenInsertedFirst takes precedence. Otherwise, with
		// showWhenRemovedFirst, a range that ends at the new count scrolls to the last row: 3 rows
		// added at 7 to make 10 gives 7+3=10, so the list goes to row 9.
		if (showWhenInsertedFirst && positionStart == 0)
			postWithFirstPosition(true)
		else if (showWhenRemovedFirst) {
			val adapter = adapterData
			if (adapter != null && positionStart + itemCount == adapter.itemCount)
				postWithLastPosition(true)
		}
	}

	override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
		if (showWhenEmpty && positionStart == 0)
			postWithFirstPosition(true)
		else if (showWhenRemovedLast) {
			val adapter = adapterData
			// The count is already reduced here, so the test holds when the removed range ended
			// where the list now ends: with 10 rows, removing 2 at 6 leaves 8, and since 6+2=8 the
			// list scrolls to row 7.
			if (adapter != null && positionStart + itemCount == adapter.itemCount)
				postWithLastPosition(true)
		}
	}

	private fun postWithLastPosition(animate: Boolean) {
		result?.post(PostPosition(this, animate) { (it - 1) })
	}

	private fun postWithFirstPosition(animate: Boolean) {
		result?.post(PostPosition(this, animate) { 0 })
	}

	/**
	 * Scrolls the attached list to the position that positionOf gives for its item count, if the
	 * list is still attached and has items; smoothly when animate is set.
	 */
	private class PostPosition(
		private val observer: EmptyViewObserver,
		private val animate: Boolean,
		private val positionOf: (Int) -> Int,
	) : Runnable {
		override fun run() {
			val recyclerView = observer.result ?: return
			val count = observer.adapterData?.itemCount ?: return
			// An empty list has no row to scroll to, and the last-position lambda would give -1.
			if (count == 0) return
			val position = positionOf(count)
			if (animate) recyclerView.smoothScrollToPosition(position)
			else recyclerView.scrollToPosition(position)
		}
	}
}
