package ui.recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * Tells the adapter that its single item appeared (previousCount 0) or went away (previousCount 1).
 */
class ActiveStateRunnable(
    private val adapter: RecyclerView.Adapter<*>,
    private val previousCount: Int
) : Runnable {

    override fun run() {
        // Any previousCount other than 0 is treated as removing item 0.
        if (previousCount == 0) {
            adapter.notifyItemInserted(0)
        } else {
            adapter.notifyItemRemoved(0)
        }
    }
}
