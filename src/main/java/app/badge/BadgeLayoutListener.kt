package app.badge

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class BadgeLayoutListener(
    private val badge: f9.a_2,
    private val anchorView: View
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val frameLayout = anchorView.parent as? FrameLayout
        f9.c_2.a(badge, anchorView, frameLayout)
        // Runs once: the listener removes itself after the first layout pass.
        anchorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
