/*
 * Forwards a RangeSlider's touch start and stop to a SliderTouchListener unchanged.
 */
package app.slider

import com.google.android.material.slider.RangeSlider

/**
 * Registers a SliderTouchListener with a RangeSlider.
 */
class SliderTouchAdapter(private val listener: SliderTouchListener) : RangeSlider.OnSliderTouchListener {
    /**
     * The slider itself is passed on as the listener's rs argument.
     */
    override fun onStartTrackingTouch(slider: RangeSlider) = listener.onStartTrackingTouch(slider)

    override fun onStopTrackingTouch(slider: RangeSlider) = listener.onStopTrackingTouch(slider)
}
