package ui.binding

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * While the view is held down, calls the listeners once at once, then after delayMillis and every
 * intervalMillis until the touch ends.
 */
class TouchRepeatAdapter(val source: TouchRepeatSource) : View.OnTouchListener {
  private val repeat = object : Runnable {
    override fun run() {
      // repeatCount counts only repeats; the call made on the press itself is not counted.
      source.repeatCount++
      source.listeners.forEach { it() }
      // Posts itself again, so repeats continue until up or cancel removes it.
      source.handler.postDelayed(this, source.intervalMillis.toLong())
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouch(v: View, event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // A disabled view takes no presses.
        if (!v.isEnabled) return false
        v.isPressed = true
        // Reset on every press so each hold counts from zero.
        source.repeatCount = 0
        source.listeners.forEach { it() }
        // The first repeat waits delayMillis; every repeat after it waits intervalMillis.
        source.handler.postDelayed(repeat, source.delayMillis.toLong())
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        v.isPressed = false
        source.handler.removeCallbacks(repeat)
      }
    }
    // Every event except a press on a disabled view is consumed, so the view gets no click of its
    // own.
    return true
  }
}
