/*
 * Applies one visibility to the action bar and system bars together and keeps it in value. Each
 * set call cancels any pending auto-hide before applying, and only a show schedules a new one.
 */
package controls

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Shows or hides the controls laid over full-screen content: the action bar and the system bars.
 * With autoHide, shown controls hide again after autoHideDelayMs.
 */
class ControlsVisibility(
    private val activity: Activity,
    private val autoHide: Boolean = false,
    private val autoHideDelayMs: Long = 3000,
) {
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks in set can find and cancel the hide it posted.
     */
    private val hideAction = Runnable { set(false) }

    var value: Boolean = true
        private set

    fun set(visible: Boolean) {
        value = visible
        // Each show restarts the full delay, and a hide leaves no older timer pending.
        handler.removeCallbacks(hideAction)
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar
        val insets = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        if (visible) {
            actionBar?.show()
            insets?.show(WindowInsetsCompat.Type.systemBars())
            if (autoHide) {
                handler.postDelayed(hideAction, autoHideDelayMs)
            }
        } else {
            actionBar?.hide()
            // A swipe from the edge then shows the bars only for a moment, while value stays
            // false.
            insets?.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            insets?.hide(WindowInsetsCompat.Type.systemBars())
        }
    }
}
