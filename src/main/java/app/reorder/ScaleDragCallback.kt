/*
 * Drives drag-to-reorder through ItemTouchHelper: selecting an item records its start position and
 * scales it up, onMove swaps adapter rows live, onChildDraw tracks which holder matched by canDrag
 * lies under the dragged item's centre, and the return to idle reports the result. A release over
 * such a holder moves the item back and goes to onDropped; otherwise a changed position goes to
 * onSwapped. Selected and hovered positions are published through the two MutableValue fields.
 */
package app.reorder

import android.graphics.Canvas
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.binding.MutableValue
import app.binding.PairSink

/**
 * Drag callback that scales the dragged item and keeps the holders matched
 * by [canDrag] from being dragged or swapped.
 */
internal class ScaleDragCallback(
    private val onSwapped: PairSink<Int, Int>,
    private val onDropped: PairSink<Int, Int>,
    /**
     * Returns true for holders that are never dragged or swapped; a dragged
     * item can be dropped onto such a holder.
     */
    private val canDrag: (RecyclerView.ViewHolder) -> Boolean,
    private val selectedPosition: MutableValue<Int?>,
    private val hoverPosition: MutableValue<Int?>
) : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0x00
) {
    /**
     * Set when a drag starts and cleared on return to idle; it keeps the start position that the
     * final report is measured from.
     */
    private var selectedState: SelectedState? = null
    /**
     * The holder matched by canDrag under the dragged item's centre, or null; it decides which
     * report is sent at idle.
     */
    private var activeHolder: RecyclerView.ViewHolder? = null

    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        super.clearView(recyclerView, viewHolder)
        // Undoes the 1.12 scale-up started in onSelectedChanged, since fillAfter would otherwise
        // keep the item enlarged.
        animateScale(
            viewHolder.itemView,
            1.12f,
            1f
        )
    }

    /**
     * Returns no movement flags for holders matched by [canDrag].
     */
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // With the four drag directions (1|2|4|8 = 15) and no swipe directions this gives 15 shl
        // 16 or 15, which is 0xF000F.
        return if (canDrag(viewHolder)) 0 else {
            // Drag directions in the drag bits, swipe directions in the swipe
            // bits and both in the idle bits
            (getDragDirs(recyclerView, viewHolder) shl 16) or ((getSwipeDirs(recyclerView, viewHolder) or getDragDirs(recyclerView, viewHolder)) shl 0) or (getSwipeDirs(recyclerView, viewHolder) shl 8)
        }
    }

    override fun getAnimationDuration(
        recyclerView: RecyclerView, animationType: Int,
        animateDx: Float, animateDy: Float
    ): Long {
        // Prevents animation when hovering over placeholder
        return if (activeHolder != null) 0 else super.getAnimationDuration(
            recyclerView, animationType,
            animateDx, animateDy
        )
    }

    /**
     * Moves the item in the adapter while it is dragged, unless either holder
     * is matched by [canDrag].
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ): Boolean {
        // Moves happen only between two ordinary rows, so holders matched by canDrag keep their
        // place in the list.
        val willSwap = !canDrag(viewHolder) && !canDrag(
            target
        )
        if (willSwap) {
            val adapter = recyclerView.adapter
            if (adapter != null) {
                // Only the rows move here; the listener hears of the net move once, at idle.
                adapter.notifyItemMoved(
                    viewHolder.adapterPosition, target.adapterPosition
                )
            }
        }
        return willSwap
    }

    override fun onChildDraw(
        c: Canvas, list: RecyclerView,
        viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
        actionState: Int, isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(
            c, list, viewHolder, dX, dY,
            actionState,
            isCurrentlyActive
        )

        // Find destination holder
        val v = viewHolder.itemView
        // x and y include the drag translation, so this is the drawn centre; with x 150 and width
        // 200, v_x is 250.
        val v_x = v.x + v.width / 2
        val v_y = v.y + v.height / 2
        var foundView = list.findChildViewUnder(v_x, v_y)
        var targetHolder: RecyclerView.ViewHolder? = null
        if (foundView != null) {
            foundView = list.findContainingItemView(foundView)
            if (foundView != null) {
                val holder = list.getChildViewHolder(foundView)
                // Only holders matched by canDrag count as targets; hovering an ordinary row
                // leaves targetHolder null.
                if (holder != null && canDrag(holder)) {
                    targetHolder = holder
                }
            }
        }

        // Report changes in position
        if (targetHolder != activeHolder) {
            activeHolder = targetHolder
            if (targetHolder == null) {
                hoverPosition.value = null
            } else {
                hoverPosition.value = targetHolder.adapterPosition
            }
        }
    }

    override fun onSelectedChanged(scrapHolder: RecyclerView.ViewHolder?, selected: Int) {
        when (selected) {
            ItemTouchHelper.ACTION_STATE_IDLE -> {
                selectedPosition.value = null
                val state = selectedState
                if (state != null) {
                    // activeHolder still holds the last target from onChildDraw, so a non-null
                    // value means the item was released over a holder matched by canDrag.
                    val activeHolder_ = activeHolder
                    // Move the item back to its original position before
                    // reporting the drop
                    if (activeHolder_ != null) {
                        (state.holder.itemView.getParent() as? RecyclerView)?.adapter
                            ?.notifyItemMoved(
                                state.holder.adapterPosition,
                                state.originalPosition
                            )
                        // Sent after the row is moved back, so the list shows the item at its
                        // start position again while the listener gets the start and target
                        // positions.
                        onDropped.acceptPair(
                            state.originalPosition,
                            activeHolder_.adapterPosition
                        )
                    } else {
                        // Live swaps are folded into one report: dragging from 2 through 3 to 4
                        // sends (2, 4), and dragging back to 2 sends nothing.
                        val currentPosition = state.holder.adapterPosition
                        if (state.originalPosition != currentPosition) {
                            onSwapped.acceptPair(
                                state.originalPosition,
                                currentPosition
                            )
                        }
                    }
                }
                selectedState = null
            }
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                if (null == scrapHolder) {
                    return
                } else {
                    selectedState = SelectedState(scrapHolder)
                }
                selectedPosition.value = scrapHolder.adapterPosition
                animateScale(
                    scrapHolder.itemView,
                    1f,
                    1.12f
                )
            }
            // Swipe directions are 0, so this state is not expected; reaching it throws.
            ItemTouchHelper.ACTION_STATE_SWIPE -> throw IllegalStateException()
        }
    }

    fun animateScale(view: View, from: Float, to: Float) {
        val animation: Animation = ScaleAnimation(
            from, to, from, to,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.interpolator = OvershootInterpolator()
        // Keeps the end scale after the 250 ms animation, which pivots on the view's centre,
        // instead of snapping back to 1.
        animation.fillAfter = true
        animation.duration = 250
        view.startAnimation(animation)
    }

    override fun onSwiped(
        scrapHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Ignore on swipe
    }

    private class SelectedState(val holder: RecyclerView.ViewHolder) {
        /**
         * Read once at drag start; holder.adapterPosition changes later as onMove shifts the row.
         */
        var originalPosition: Int = holder.adapterPosition
    }
}
