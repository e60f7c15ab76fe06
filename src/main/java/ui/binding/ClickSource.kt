package ui.binding

import android.view.View
import app.bindable.IconView
import app.hint.ActionClickAdapter
import app.ui2.LockableView

/**
 * Forwards clicks of the view to listeners; the returned remover of addListener drops the listener
 * again.
 */
class ClickSource(
  view: View,
  hiddenVisibility: Int = View.GONE,
  enabled: Boolean = true,
  val onClick: (() -> Unit)? = null,
) : LockableView(view, hiddenVisibility), IconView {
  var listeners = listOf<() -> Unit>()
  val throttle = Throttle(enabled)

  init {
    view.setOnClickListener(ActionClickAdapter(this))
  }

  override fun addListener(update: () -> Unit): () -> Unit {
    listeners += update
    // Removes by equality, so adding the same lambda twice needs two removals.
    return { listeners -= update }
  }
}
