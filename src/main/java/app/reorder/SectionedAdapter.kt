package app.reorder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import adapter.ItemViewHolder
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import app.binding.Bindable
import app.binding.PairBinder
import app.binding.UpdateWrapper
import app.ui.fragment.DestroyableActions
import listener.HolderClickListener
import source.ItemSource
import app.state2.BiEventHandlers
import app.state2.EventHandlers
import app.state2.EventSource

/**
 * Drag to reorder adapter with a footer that cannot be dragged. While an item
 * is selected, the footer is shown as a placeholder onto which the item can
 * be dropped.
 */
open class SectionedAdapter<Item>(
    private val itemSource: ItemSource<Item>,
    private val itemLayoutRes: Int,
    private val viewBinder: (View, Item) -> DestroyableActions,
    /**
     * Layout resource for the footer
     */
    private val footerLayoutRes: Int,
    /**
     * Layout resource shown in place of the footer while an item is selected.
     */
    private val placeholderLayoutRes: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Despite the name, this source carries item change positions from the drag controller,
     * exposed as itemsChanged.
     */
    private val pendingRemovals = EventSource<Int>()
    val itemsChanged: Bindable<Int> = pendingRemovals
    private val refreshSignal = EventHandlers()
    private val pendingInsertions = EventSource<Int>()
    private val moveEvents = BiEventHandlers<Int, Int>()
    val moves: PairBinder<Int, Int> = moveEvents
    val refresh: UpdateWrapper = refreshSignal
    val insertions: Bindable<Int> = pendingInsertions
    /** Footer clicks, the same as [refresh]. */
    val addClicks: UpdateWrapper get() = refresh
    /** Clicked item positions, the same as [itemsChanged]. */
    val itemClicks: Bindable<Int> get() = itemsChanged
    /** Positions of items dropped on the placeholder, the same as [insertions]. */
    val deleteClicks: Bindable<Int> get() = insertions
    private val pendingJobs = ArrayList<() -> Unit>()
    private var hasLoadedFooter = false
    private val dragController: ReorderController =
        ReorderController(PlaceholderPredicate)

    init {
        dragController.selectedPositionState.observe { value ->
            val to: Int
            // Show the placeholder instead of the footer while an item is selected
            if (value != null) {
                // While selected, the footer slot switches to the placeholder view type and is
                // rebound at index items().size.
                hasLoadedFooter = true
                to = itemSource.items().size
                notifyItemRangeChanged(to, 1, null)
            } else {
                hasLoadedFooter = false
                to = itemSource.items().size
                notifyItemRangeChanged(to, 1, null)
            }
        }
    }

    /*
        Adapter Interfaces
     */
    override fun getItemCount(): Int {
        // One extra slot for the footer or placeholder after all items.
        return itemSource.items().size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 is an item, 2 the footer and 3 the placeholder.
        return if (position < itemSource.items().size) 1 else if (!hasLoadedFooter) 2 else 3
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        itemSource.attach(recyclerView, this)
        // Attach the drag handling to the list
        dragController.dragTouchHelper.attachToRecyclerView(recyclerView)
        // Forward item changes, or a refresh for the footer
        dragController.changeState.observe { position ->
            if (position < itemSource.items().size) {
                pendingRemovals.emit(position)
            } else {
                // Positions past the last item must be the footer slot; anything further fails the
                // check.
                check(position == itemSource.items().size)
                refreshSignal.reset()
            }
        }.also { pendingJobs.add(it) }
        // Dispatches changes in position
        dragController.moveRequests.bind { from, to ->
            itemSource.move(from, to, false)
            // The source is moved before listeners hear of it, so they see the new order.
            moveEvents.acceptPair(from, to)
        }.also { pendingJobs.add(it) }
        // Used to dispatch when we drop an item on the end
        dragController.moveCompletions.bind { from, to ->
            // Items can only be dropped onto the placeholder at the end
            check(to == itemSource.items().size)
            pendingInsertions.emit(from)
        }.also { pendingJobs.add(it) }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Footer and placeholder holders need no data binding.
        if (position < itemSource.items().size) {
            (holder as ItemViewHolder<Item>)
                .bind(
                    itemSource.items()[position]
                )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val holder: RecyclerView.ViewHolder =
                    ItemViewHolder(
                        parent,
                        itemLayoutRes,
                        viewBinder, null
                    )
                holder.itemView
                    .setOnClickListener(
                        HolderClickListener(
                            dragController,
                            holder
                        )
                    )
                holder
            }
            2 -> {
                val footerHolder =
                    makeHolder(parent, footerLayoutRes)
                footerHolder.itemView
                    .setOnClickListener(
                        HolderClickListener(
                            dragController,
                            footerHolder
                        )
                    )
                footerHolder
            }
            // The placeholder gets no click listener.
            3 -> makeHolder(
                parent,
                placeholderLayoutRes
            )
            else -> throw IllegalStateException()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        itemSource.detach(recyclerView, this)
        // Disconnect touch listeners
        dragController.dragTouchHelper.attachToRecyclerView(null)
        // Runs each stored unbind action so no observer outlives the attachment; cleared so a
        // reattach starts empty.
        for (job in pendingJobs) {
            job()
        }
        pendingJobs.clear()
    }

    /**
     * Only item holders own bindings to release on recycle.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder.itemViewType) {
            1 -> (holder as ItemViewHolder<Item>).unbind()
        }
    }

    /*
        Inflation
     */
    fun makeHolder(
        group: ViewGroup,
        @LayoutRes
        layout: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(group.context)
        val itemView = inflater.inflate(
            layout,
            group,
            false
        )
        // Footer and placeholder both use this holder type, which is what PlaceholderPredicate
        // matches.
        return PlaceholderHolder(
            itemView
        )
    }

    /*
        View Holders
     */
    class PlaceholderHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

    /**
     * Matches the holders that are never dragged: the footer and the
     * placeholder.
     */
    private object PlaceholderPredicate : (RecyclerView.ViewHolder) -> Boolean {
        override fun invoke(scrapHolder: RecyclerView.ViewHolder): Boolean {
            return scrapHolder is PlaceholderHolder
        }
    }
}
