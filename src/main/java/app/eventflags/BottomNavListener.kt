package app.eventflags

import android.view.MenuItem
import app.screen.main.MainActivity
import com.google.android.material.navigation.NavigationBarView
import love.magicmirror.R

/**
 * Shows the main screen's tab for the bottom menu item the user selects; the tab numbers are the
 * ones MainActivity.showTab takes.
 */
class BottomNavListener(private val activity: MainActivity) : NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val target = when (item.itemId) {
            R.id.action_browse -> 1
            R.id.action_interactions -> 2
            R.id.action_chat -> 3
            R.id.action_profile -> 4
            else -> return false
        }
        activity.showTab(target)
        return true
    }
}
