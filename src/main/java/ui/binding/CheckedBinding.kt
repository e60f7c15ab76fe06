/*
 * Mirrors a CompoundButton's checked state in the checked field, exposed as a Boolean value
 * binding with a list of listeners. The view's check-change events go to a CheckedChangeAdapter
 * built in init.
 */
package ui.binding

import android.view.View
import android.widget.CompoundButton
import app.bindable.ValueBinding
import app.ui2.LockableView

open class CheckedBinding(
  val checkBox: CompoundButton,
  hiddenVisibility: Int = View.GONE,
) : LockableView(checkBox, hiddenVisibility), ValueBinding<Boolean> {
  var listeners = listOf<(Boolean) -> Unit>()
  var checked = checkBox.isChecked
  var lastValue = checked

  /**
   * With bit 2 of defaults set, hiddenVisibility takes its default instead of the value given.
   */
  constructor(checkBox: CompoundButton, hiddenVisibility: Int, defaults: Int) :
    this(checkBox, if (defaults and 2 != 0) View.GONE else hiddenVisibility)

  init {
    checkBox.setOnCheckedChangeListener(CheckedChangeAdapter(this))
  }

  override fun addListener(update: (Boolean) -> Unit): () -> Unit {
    listeners += update
    return { listeners -= update }
  }

  override var value: Boolean
    get() = checked
    set(v) {
    val value = v as Boolean
    if (value != checked) {
      checked = value
      lastValue = value
      // Setting isChecked fires the check-change listener set in init, so checked and lastValue
      // already hold the new value when it runs; an equal value skips all three writes.
      checkBox.isChecked = value
    }
  }

  override fun setLabel(label: String) = throw UnsupportedOperationException()
}
