/*
 * After a touch ends, copies both thumb fractions from the slider into the binding and sends each
 * listener a new Range built from the binding's bounds and those fractions through toValue; the
 * touch start only casts its argument.
 */
package ui.binding

import app.slider.SliderTouchListener
import com.google.android.material.slider.RangeSlider

class RangeSliderListener(val binding: RangeSliderBinding) : SliderTouchListener {
  override fun onStartTrackingTouch(rs: Any) {
    rs as RangeSlider
  }
  override fun onStopTrackingTouch(rs: Any) {
    rs as RangeSlider
    binding.apply {
      startFraction = rs.values[0]
      endFraction = rs.values[1]
      for (listener in listeners) {
        val v = minValue
        val w = maxValue
        val startValue = toValue(rs.values[0])
        val endValue = toValue(rs.values[1])
        listener(RangeSliderBinding.Range(v, w, startValue, endValue))
      }
    }
  }
}
