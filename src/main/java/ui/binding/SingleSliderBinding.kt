/*
 * Maps a one-thumb RangeSlider fixed at 0..1 onto minValue..maxValue, storing the thumb as a
 * fraction. Setting value checks and converts it, reading converts back with toValue, and
 * SingleSliderListener stores the fraction and notifies listeners after a touch ends.
 */
package ui.binding

import android.view.View
import app.bindable.ValueBinding
import app.ui2.LockableView
import com.google.android.material.slider.RangeSlider
import kotlin.math.sqrt

class SingleSliderBinding(
  val slider: RangeSlider,
  val labelFormatter: (Float) -> String,
  val sqrtScale: Boolean = false,
  hiddenVisibility: Int = View.GONE,
) : LockableView(slider, hiddenVisibility), ValueBinding<SingleSliderBinding.Value> {
  class Value(
    val minValue: Float,
    val maxValue: Float,
    val value: Float,
  )

  var minValue = 0f
  var fraction = 0f

  var listeners = listOf<(Value) -> Unit>()

  init {
    slider.apply {
      valueFrom = 0f
      valueTo = 1f
      setLabelFormatter { fraction ->
        labelFormatter(toValue(fraction))
      }

      val rangeListener = SingleSliderListener(this@SingleSliderBinding)
      addOnSliderTouchListener(app.slider.SliderTouchAdapter(rangeListener))
    }
  }

  var maxValue = 1f

  override fun addListener(update: (Value) -> Unit): () -> Unit {
    listeners += update
    return {
      listeners -= update
    }
  }

  override var value: Value
    get() = Value(
      minValue = minValue,
      maxValue = maxValue,
      value = toValue(fraction),
    )

    set(v) {
    val value = v as Value
    // A failed check throws IllegalStateException and leaves every field unchanged.
    check(value.minValue <= value.maxValue)
    check(value.value >= value.minValue)
    check(value.value <= value.maxValue)
    minValue = value.minValue
    maxValue = value.maxValue
    // The reverse of toValue: minValue 10, maxValue 20 and value 12.5 give 0.25, then 0.5 with
    // sqrtScale, and toValue(0.5) gives 12.5.
    var f = (value.value - value.minValue) / (value.maxValue - value.minValue)
    if (sqrtScale) f = sqrt(f)
    fraction = f
    // A one-element list sets the slider to a single thumb.
    slider.values = listOf(f)
  }

  override fun setLabel(label: String) = throw UnsupportedOperationException()

  // Maps a slider fraction in 0..1 onto minValue..maxValue, squared when sqrtScale is set.
  fun toValue(fraction: Float): Float {
    val f = if (sqrtScale) fraction * fraction else fraction
    return (maxValue - minValue) * f + minValue
  }
}
