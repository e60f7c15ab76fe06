/*
 * After a touch ends, stores the slider's first thumb fraction in the binding and sends each
 * listener a Value built from the binding's bounds and toValue of that fraction.
 */
package ui.binding

import app.slider.SliderTouchListener
import com.google.android.material.slider.RangeSlider

class SingleSliderListener(val binding: SingleSliderBinding) : SliderTouchListener {
  override fun onStartTrackingTouch(rs: Any) {
    rs as RangeSlider
  }
  override fun onStopTrackingTouch(rs: Any) {
    rs as RangeSlider
    binding.apply {
      fraction = rs.values[0]
      for (listener in listeners) {
        listener(SingleSliderBinding.Value(
          minValue = minValue,
          maxValue = maxValue,
          value = toValue(fraction),
        ))
      }
    }
  }
}
