package ui.recycler

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.MutableValue
import app.state2.StateHolder
import app.ui.fragment.DestroyableActions

/**
 * Shows at most one item, built from layoutRes, whose presence follows the active state;
 * subclasses fill it in bindItem.
 */
abstract class ActiveItemAdapter(
    private val layoutRes: Int,
    active: Boolean
) : RecyclerView.Adapter<ActiveItemAdapter.ItemHolder>(){

    class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

    private val activeState = StateHolder(active)

    /**
     * Whether the item is shown; setting it adds or removes the item.
     */
    val active: MutableValue<Boolean> get() = activeState
    private val pendingActions = arrayListOf<DestroyableActions>()
    private val handler = Handler(Looper.getMainLooper())

    private var activeState_ = 0
    private var isActive = false
    private var activeSubscription: (() -> Unit)? = null

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        return ItemHolder(view)
    }

    /**
     * Only 0 or 1, updated by the active-state observer below.
     */
    final override fun getItemCount(): Int {
        return activeState_
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Attaching to a second RecyclerView without detaching first fails here.
        check(pendingActions.isEmpty())
        check(activeSubscription == null)
        isActive = true
        activeSubscription?.invoke()
        // The single item is shown only while the state is active; the change is posted to the main thread.
        activeSubscription = activeState.observe { active ->
            handler.post {
                if (active) {
                    // The count changes together with its insert or remove notification, in
                    // the same posted turn, so getItemCount never leads the notification.
                    if (activeState_ == 0) {
                        activeState_ = 1
                        ActiveStateRunnable(this, 0).run()
                    }
                } else if (activeState_ == 1) {
                    activeState_ = 0
                    ActiveStateRunnable(this, 1).run()
                }
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        isActive = false
        clearPending()
        // Ends the active-state observation; a later attach subscribes afresh.
        activeSubscription?.invoke()
        activeSubscription = null
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // Actions queued for the previous bind are destroyed before the view is rebound.
        clearPending()
        bindItem(holder.itemView)
    }

    /**
     * Keeps a presenter of the bound item until the item is rebound, recycled or detached.
     */
    fun addChildPresenter(presenter: DestroyableActions) {
        pendingActions += presenter
    }

    fun clearPending(){
        pendingActions.forEach { it.destroy() }
        pendingActions.clear()
    }

    override fun onViewRecycled(holder: ItemHolder) {
        clearPending()
    }

    /**
     * Every position reports the same stable id, which holds only because there is never more than
     * one item.
     */
    final override fun getItemId(position: Int) = Long.MAX_VALUE

    abstract fun bindItem(view: View)
}
