/*
 * Installs a TouchRepeatAdapter as the view's touch listener while at least one listener is
 * registered: the first addListener sets it, and the remover that empties the list clears it with
 * null.
 */
package ui.binding

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import app.bindable.IconView
import app.ui2.LockableView

class TouchRepeatSource(
  view: View,
  val delayMillis: Int = 300,
  val intervalMillis: Int = 30,
  hiddenVisibility: Int = View.GONE,
) : LockableView(view, hiddenVisibility), IconView {
  var repeatCount = 0
  /**
   * Bound to the main looper, so work posted through it runs on the UI thread.
   */
  val handler = Handler(Looper.getMainLooper())
  var listeners = listOf<() -> Unit>()

  @SuppressLint("ClickableViewAccessibility")
  override fun addListener(update: () -> Unit): () -> Unit {
    if (listeners.isEmpty()) {
      view.setOnTouchListener(TouchRepeatAdapter(this))
    }

    listeners += update
    return {
      listeners -= update
      if (listeners.isEmpty()) {
        view.setOnTouchListener(null)
      }
    }
  }
}
