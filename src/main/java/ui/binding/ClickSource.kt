/*
 * Wraps a view whose clicks go to an ActionClickAdapter, holding an optional onClick action, a
 * list of click listeners and a Throttle; the extra constructor picks defaults by bit mask.
 */
package ui.binding

import android.view.View
import app.bindable.IconView
import app.hint.ActionClickAdapter
import app.ui2.LockableView

open class ClickSource(
  view: View,
  hiddenVisibility: Int = View.GONE,
  enabled: Boolean = true,
  val onClick: (() -> Unit)? = null,
) : LockableView(view, hiddenVisibility), IconView {
  var listeners = listOf<() -> Unit>()
  /**
   * While enabled is true, the Throttle drops any run that comes within 1000 ms of the last one.
   */
  val throttle = Throttle(enabled)

  /**
   * Each bit of defaults set (2, 4, 8 for hiddenVisibility, enabled and onClick) takes that
   * argument's default instead of the value given.
   */
  constructor(
    view: View,
    hiddenVisibility: Int,
    enabled: Boolean,
    onClick: (() -> Unit)?,
    defaults: Int,
  ) : this(
    view,
    if (defaults and 2 != 0) View.GONE else hiddenVisibility,
    if (defaults and 4 != 0) true else enabled,
    if (defaults and 8 != 0) null else onClick,
  )

  init {
    view.setOnClickListener(ActionClickAdapter(this))
  }

  override fun addListener(update: () -> Unit): () -> Unit {
    listeners += update
    return { listeners -= update }
  }
}
