package app.slider

/**
 * Hears when the user starts and stops dragging a slider's thumb; rs is the slider.
 */
interface SliderTouchListener {
    /**
     * rs arrives as Any; a listener needing the slider casts it to RangeSlider.
     */
    fun onStartTrackingTouch(rs: Any)

    fun onStopTrackingTouch(rs: Any)
}
