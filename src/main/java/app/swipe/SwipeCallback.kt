/*
 * Handles left and right swipes on RecyclerView rows. While a row is swiped, it paints that
 * direction's background image behind it, fading in with distance. A finished swipe passes the
 * row's adapter position to leftAction or rightAction. An optional dragFilter can block all
 * movement for chosen rows, and both backgrounds are public so the owner can free their cached
 * bitmaps.
 */
package app.swipe

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeCallback(
  context: Context,
  leftDrawable: Int,
  rightDrawable: Int,
  private val leftAction: (Int) -> Unit,
  private val rightAction: (Int) -> Unit,
  private val dragFilter: ((RecyclerView.ViewHolder) -> Boolean)? = null
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

  /**
   * Rendered when item is swiped left.
   */
  val leftBackground: SwipeHelper = SwipeHelper(context, leftDrawable)

  /**
   * Rendered when item is swiped right.
   */
  val rightBackground: SwipeHelper = SwipeHelper(context, rightDrawable)

  override fun isLongPressDragEnabled(): Boolean {
    return true
  }

  override fun getMovementFlags(
    recyclerView: RecyclerView,
    viewHolder: RecyclerView.ViewHolder
  ): Int {
    // Zero flags leave the row neither swipeable nor draggable; without a filter every row gets
    // the superclass flags.
    if (dragFilter != null && !dragFilter.invoke(viewHolder)) {
      return makeMovementFlags(0, 0)
    }
    return super.getMovementFlags(recyclerView, viewHolder)
  }

  override fun onChildDraw(
    canvas: Canvas,
    recyclerView: RecyclerView,
    viewHolder: RecyclerView.ViewHolder,
    dX: Float,
    dY: Float,
    actionState: Int,
    isCurrentlyActive: Boolean
  ) {
    // Render background at the same position as foreground, with opacity scaled by
    // the proportion of the foreground width that has been swiped off-screen.
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // Draw background.
      val view = viewHolder.itemView
      val paint = Paint()
      // Alpha grows linearly with swipe distance, in integer math: on a 1080-px row, dX = -540
      // gives 540 * 255 / 1080 = 127.
      val alpha = ((Math.abs(dX.toInt()) * 255) / view.width)

      paint.alpha = alpha
      // Positive dX is a rightward swipe; zero dX falls into the left branch.
      if (dX > 0) {
        this.rightBackground.drawCachedBitmap(
          canvas = canvas,
          left = view.left,
          top = view.top,
          right = view.right,
          bottom = view.bottom,
          paint = paint
        )
      } else {
        this.leftBackground.drawCachedBitmap(
          canvas = canvas,
          left = view.left,
          top = view.top,
          right = view.right,
          bottom = view.bottom,
          paint = paint
        )
      }
    }
    // Runs for every action state and lets the superclass apply the dX/dY offset to the row.
    super.onChildDraw(
      canvas,
      recyclerView,
      viewHolder,
      dX,
      dY,
      actionState,
      isCurrentlyActive
    )
  }

  override fun onMove(
    recyclerView: RecyclerView,
    viewHolder: RecyclerView.ViewHolder,
    target: RecyclerView.ViewHolder
  ): Boolean {
    throw IllegalStateException()
  }

  override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    // Rows that lost their adapter position are ignored, so the actions never receive NO_POSITION.
    if (viewHolder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
    if (direction == ItemTouchHelper.LEFT) {
      // The binding adapter position is passed on once it is known to exist.
      this.leftAction(viewHolder.bindingAdapterPosition)
    }
    if (direction == ItemTouchHelper.RIGHT) {
      this.rightAction(viewHolder.bindingAdapterPosition)
    }
  }
}
