package ui.binding

import android.view.View
import android.widget.CompoundButton
import app.bindable.ValueBinding
import app.ui2.LockableView

/**
 * Mirrors a CompoundButton's checked state as a Boolean value binding.
 */
open class CheckedBinding(
  val checkBox: CompoundButton,
  hiddenVisibility: Int = View.GONE,
) : LockableView(checkBox, hiddenVisibility), ValueBinding {
  var listeners = listOf<(Boolean) -> Unit>()
  var checked = checkBox.isChecked
  var lastValue = checked

  init {
    checkBox.setOnCheckedChangeListener(CheckedChangeAdapter(this))
  }

  override fun addListener(update: (Boolean) -> Unit): () -> Unit {
    listeners += update
    return { listeners -= update }
  }

  override fun getValue(): Any = checked
  /**
   * Only writes to the button when the value differs, so setting the current state changes
   * nothing.
   */
  override fun setValue(v: Any?) {
    // Anything but a Boolean fails this cast.
    val value = v as Boolean
    if (value != checked) {
      checked = value
      lastValue = value
      checkBox.isChecked = value
    }
  }

  /**
   * Check boxes here take no label.
   */
  override fun setLabel(label: String) = throw UnsupportedOperationException()
}
