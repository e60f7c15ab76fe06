/*
 * Runs every registered action when the user pulls to refresh, and lets callers turn the progress
 * spinner on and off.
 */
package app.ui

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.contracts.Refreshable
import app.ui2.ViewVisibility

class SwipeRefreshHelper(
	private val refreshLayout: SwipeRefreshLayout,
	private val enabled: Boolean,
) : ViewVisibility(refreshLayout, View.GONE), Refreshable {

	private var pendingActions: List<() -> Unit> = emptyList()

	init {
		refreshLayout.setOnRefreshListener { pendingActions.forEach { it() } }
	}

	fun addRefreshAction(action: () -> Unit): () -> Unit {
		// The list is replaced rather than changed in place, so the listener's forEach works on a
		// snapshot. The returned callback removes one occurrence of this action.
		this.pendingActions += action
		return {
			pendingActions -= action
		}
	}

	/**
	 * Shows or hides the spinner of a refresh in progress.
	 */
	fun setRefreshing(refreshing: Boolean) {
		refreshLayout.isRefreshing = refreshing
	}
}
