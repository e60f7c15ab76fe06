/*
 * Finds the view of one menu item inside a toolbar or bottom navigation bar in the activity's
 * window, for the inherited visible-rect logic to measure. getView finds the container by
 * toolbarId, then its menu view, then the child item whose id equals itemId.
 */
package app.hint

import android.app.Activity
import android.view.View
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationItemView as NavItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView as NavMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

class ToolbarItemAnchor(
    private val activity: Activity,
    private val toolbarId: Int,
    private val itemId: Int
) : AbstractVisibleRectState() {
    override fun getView(): View? {
        val toolbar = activity.window.decorView.findViewById<View>(toolbarId)
        // A missing view (null) or any other view type falls to else, so getView returns null.
        return when (toolbar) {
            is Toolbar -> {
                val menuView = toolbar.any<ActionMenuView>()
                menuView?.any<ActionMenuItemView> { id == itemId }
            }
            is BottomNavigationView -> {
                val menuView = toolbar.any<NavMenuView>()
                menuView?.any<NavItemView> { id == itemId }
            }
            else -> null
        }
    }
}
