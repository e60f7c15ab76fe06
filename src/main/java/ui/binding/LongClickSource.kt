/*
 * Registers a LongClickAdapter for the view's long clicks and keeps callbacks added through wrap,
 * whose returned function removes that callback again; View.GONE is always passed as
 * hiddenVisibility.
 */
package ui.binding

import android.view.View
import app.binding.UpdateWrapper
import app.ui2.LockableView

class LongClickSource(
  view: View,
  action: (() -> Unit)?,
  visibility: Int
) : LockableView(view, View.GONE), UpdateWrapper {
  // The constructor's action and visibility are not used.
  val action: (() -> Unit)? = null
  var listeners = listOf<() -> Unit>()

  constructor(view: View) : this(view, null, View.GONE)

  init {
    view.setOnLongClickListener(LongClickAdapter(this))
  }
  override fun wrap(update: () -> Unit): () -> Unit {
    listeners += update
    return { listeners -= update }
  }
}
