package ui.binding

import android.os.SystemClock

class Throttle(
  var enabled: Boolean = true,
  val intervalMillis: Int = 1000,
) {
  var lastInvokeTime = 0L

  // Runs the action unless throttling is enabled and the last run was within intervalMillis.
  fun runThrottled(action: () -> Unit) {
    val currTime = SystemClock.uptimeMillis()
    // With the default 1000 ms, a run at 5000 blocks every run up to 6000 inclusive.
    if (!enabled || currTime > lastInvokeTime + intervalMillis) {
      lastInvokeTime = currTime
      action()
    }
  }
}
