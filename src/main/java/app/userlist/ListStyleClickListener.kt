package app.userlist

import android.view.MenuItem

/**
 * Leaves a click on the list style root item unhandled, so the menu opens its style choices.
 */
class ListStyleClickListener(
    private val menu: ListStyleMenu
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean = !item.hasSubMenu()
}
