/*
 * Attaches a badge to its anchor view on the next global layout pass. It uses the anchor's parent
 * only if that parent is a FrameLayout, then unregisters itself so it runs once.
 */
package app.badge

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils

class BadgeLayoutListener(
    private val badge: BadgeDrawable,
    private val anchorView: View
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val frameLayout = anchorView.parent as? FrameLayout
        BadgeUtils.attachBadgeDrawable(badge, anchorView, frameLayout)
        anchorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
