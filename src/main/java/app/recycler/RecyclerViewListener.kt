/*
 * Callbacks invoked when an adapter is attached to or detached from a RecyclerView.
 */
package app.recycler

import androidx.recyclerview.widget.RecyclerView

interface RecyclerViewListener {

    fun onAttached(parent: RecyclerView, adapter: RecyclerView.Adapter<*>)

    fun onDetached(parent: RecyclerView, adapter: RecyclerView.Adapter<*>)
}
