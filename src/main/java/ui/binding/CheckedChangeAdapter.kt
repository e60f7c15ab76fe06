package ui.binding

import android.widget.CompoundButton

/**
 * Reports a change of the button's checked state to the binding's listeners; a change the binding
 * wrote itself is not reported again.
 */
class CheckedChangeAdapter(val binding: CheckedBinding) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    // checked follows every change, whether or not it is reported.
    binding.checked = isChecked
    // lastValue holds the state last reported, so the same state never reaches the listeners twice
    // in a row.
    if (isChecked != binding.lastValue) {
      binding.lastValue = isChecked
      for (listener in binding.listeners) {
        listener(isChecked)
      }
    }
  }
}
