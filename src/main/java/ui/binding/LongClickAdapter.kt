package ui.binding

import android.view.View

/**
 * Passes long clicks to the source's listeners; a long click with no listener is left unhandled.
 */
class LongClickAdapter(val source: LongClickSource) : View.OnLongClickListener {
  override fun onLongClick(v: View?): Boolean {
    // Read once, so the result matches the listeners that were actually called.
    val listeners = source.listeners
    for (listener in listeners) {
      listener()
    }
    // With no listeners, false leaves the long press unhandled by this listener.
    return listeners.isNotEmpty()
  }
}
