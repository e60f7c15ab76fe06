package ui.binding

import android.view.View
import app.binding.MutableValue

/**
 * A filter toggle made of two views: onView shows while on and offView while off. A click on the
 * one shown switches to the other state and tells the observers.
 */
class ToggleBinding(
  val onView: View,
  val offView: View,
) : MutableValue<Boolean> {
  var listeners = listOf<(Boolean) -> Unit>()

  /**
   * The initial state is read from onView's visibility at creation.
   */
  override var value = onView.visibility == View.VISIBLE
    set(value) {
      // Setting the current state again neither touches the views nor tells the listeners.
      if (value != field) {
        field = value
        update()
        for (listener in listeners) {
          listener(value)
        }
      }
    }

  init {
    // Tapping the on view turns the toggle off; tapping the off view turns it on.
    onView.setOnClickListener { value = false }
    offView.setOnClickListener { value = true }
    // Afterwards exactly one of the two views is visible and the other is GONE.
    update()
  }

  /**
   * The new observer hears the current state at once.
   */
  override fun observe(update: (Boolean) -> Unit): () -> Unit {
    listeners += update
    update(value)
    // listeners becomes a new list on each change, so a notification loop already running over the
    // old list is not disturbed.
    return { listeners -= update }
  }

  private fun update() {
    onView.visibility = if (value) View.VISIBLE else View.GONE
    offView.visibility = if (value) View.GONE else View.VISIBLE
  }
}
