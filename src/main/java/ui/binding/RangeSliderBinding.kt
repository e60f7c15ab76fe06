/*
 * Maps a RangeSlider whose own scale is fixed at 0..1 onto a caller's range minValue..maxValue,
 * storing the two thumb positions as fractions. Setting value validates the range, converts it
 * with toFraction and moves the thumbs; reading it converts back with toValue. RangeSliderListener
 * updates the fractions and notifies listeners after a touch ends.
 */
package ui.binding

import android.view.View
import app.bindable.ValueBinding
import app.ui2.LockableView
import com.google.android.material.slider.RangeSlider
import kotlin.math.sqrt

class RangeSliderBinding(
  val slider: RangeSlider,
  val labelFormatter: (Float) -> String,
  val sqrtScale: Boolean = false,
  hiddenVisibility: Int = View.GONE,
) : LockableView(slider, hiddenVisibility), ValueBinding<RangeSliderBinding.Range> {
  class Range(
    val minValue: Float,
    val maxValue: Float,
    val startValue: Float,
    val endValue: Float,
  )

  /**
   * The form callers use with the label formatter as a trailing lambda.
   */
  constructor(slider: RangeSlider, labelFormatter: (Float) -> String) :
    this(slider, labelFormatter, false)

  var minValue = 0f
  var startFraction = 0f

  var listeners = listOf<(Range) -> Unit>()

  /**
   * This block runs before maxValue's initializer below; the formatter lambda reads minValue and
   * maxValue only when it is called, not here.
   */
  init {
    slider.apply {
      valueFrom = 0f
      valueTo = 1f
      setLabelFormatter { fraction ->
        labelFormatter(toValue(fraction))
      }

      val rangeListener = RangeSliderListener(this@RangeSliderBinding)
      addOnSliderTouchListener(app.slider.SliderTouchAdapter(rangeListener))
    }
  }

  var maxValue = 1f
  var endFraction = 1f

  override fun addListener(update: (Range) -> Unit): () -> Unit {
    listeners += update
    return {
      listeners -= update
    }
  }

  override var value: Range
    get() = Range(
      minValue = minValue,
      maxValue = maxValue,
      startValue = toValue(startFraction),
      endValue = toValue(endFraction),
    )

    set(v) {
    val value = v as Range
    // Each failed check throws IllegalStateException before any field changes.
    check(value.minValue <= value.maxValue)
    check(value.startValue <= value.endValue)
    check(value.startValue >= value.minValue)
    check(value.endValue <= value.maxValue)
    // The bounds are stored first because toFraction reads them.
    minValue = value.minValue
    maxValue = value.maxValue
    startFraction = toFraction(value.startValue)
    endFraction = toFraction(value.endValue)
    slider.values = listOf(startFraction, endFraction)
  }

  override fun setLabel(label: String) = throw UnsupportedOperationException()

  // Maps a slider fraction in 0..1 onto minValue..maxValue, squared when sqrtScale is set.
  fun toValue(fraction: Float): Float {
    val f = if (sqrtScale) fraction * fraction else fraction
    return (maxValue - minValue) * f + minValue
  }

  /**
   * Inverse of toValue: with minValue 0, maxValue 100 and sqrtScale set, 25 gives 0.25 and then
   * 0.5, and toValue(0.5) gives 25 again.
   */
  fun toFraction(value: Float): Float {
    val f = (value - minValue) / (maxValue - minValue)
    return if (sqrtScale) sqrt(f) else f
  }
}
