package app.swipe

import android.content.Context
import android.graphics.Bitmap
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.binding.Bindable
import source.ItemSource
import app.recycler.RecyclerViewListener
import app.state2.EventSource

/**
 * Re-emits swipe gestures as items, looked up by the swiped position in the item source.
 */
class SwipeAdapter<Item : Any>(
  context: Context,
  private val adapter : ItemSource<Item>,
  leftDrawable: Int,
  rightDrawable: Int
) : RecyclerViewListener {

  /**
   * State subject that emits events for left swipe action.
   */
  private val leftSwipeSubject = EventSource<Item>()

  /**
   * Exposes a stream of events dispatched by swipe-left gesture.
   */
  val leftSwipeEvents: Bindable<Item> = leftSwipeSubject

  /**
   * State subject that emits events for right swipe action.
   */
  private val rightSwipeSubject = EventSource<Item>()

  /**
   * Exposes a stream of events dispatched by swipe-right gesture.
   */
  val rightSwipeEvents: Bindable<Item> = rightSwipeSubject

  /**
   * Callback handling swipe gestures in both directions.
   */
  private val callback = SwipeCallback(
    context = context,
    leftDrawable = leftDrawable,
    rightDrawable = rightDrawable,
    leftAction = { index: Int -> leftSwipeSubject.emit(adapter.items[index]) },
    rightAction = { index: Int -> rightSwipeSubject.emit(adapter.items[index]) }
  )

  /**
   * Helper attaching itself to RecyclerView for managing swipe actions.
   */
  private val touchHelper: ItemTouchHelper = ItemTouchHelper(callback)

  override fun onAttached(view: RecyclerView, recyclerAdapter: RecyclerView.Adapter<*>) {
    touchHelper.attachToRecyclerView(view)
  }

  /**
   * Detaching also frees the rendered backgrounds; the next swipe after reattaching renders them
   * again.
   */
  override fun onDetached(view: RecyclerView, recyclerAdapter: RecyclerView.Adapter<*>) {
    touchHelper.attachToRecyclerView(null)
    // Recycle swipe-left image bitmap if any.
    (callback.leftBackground.cache as Bitmap?)?.recycle()
    // Clearing the reference stops drawCachedBitmap from reusing a recycled bitmap.
    callback.leftBackground.cache = null
    // Recycle swipe-right image bitmap if any.
    (callback.rightBackground.cache as Bitmap?)?.recycle()
    callback.rightBackground.cache = null
  }
}
