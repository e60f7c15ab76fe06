package ui.binding

import android.view.View
import android.widget.TextView
import app.binding.BindableText
import app.bindable.IconView
import app.hint.ActionClickAdapter
import app.ui2.LockableView

class TextBinding(
  val textView: TextView,
  hiddenVisibility: Int = View.GONE,
  val editable: Boolean = false,
) : LockableView(textView, hiddenVisibility), BindableText<String?>, IconView {
  /**
   * Starts from the view's current text so getValue works before any setValue.
   */
  var text = textView .text.toString()
  var listeners = listOf<() -> Unit>()
  var lastChangeTime: Long = 0L

  init {
    textView.setOnClickListener(ActionClickAdapter(this))
  }

  override fun addListener(update: () -> Unit): () -> Unit {
    listeners += update
    return { listeners -= update }
  }

  override var value: String?
    get() = text
  /**
   * A null value shows as empty text; the field and the view always get the same text.
   */
    set(v) {
    text = v.orEmpty()
    textView.text = text
  }
}
