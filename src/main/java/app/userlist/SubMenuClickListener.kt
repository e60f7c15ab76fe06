package app.userlist

import android.view.MenuItem
import settings.ListStyle

/**
 * Chooses style as the list style when its menu item is clicked.
 */
class SubMenuClickListener(
    private val menu: ListStyleMenu,
    private val style: ListStyle
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val change = ListStyleChangeListener(style, menu)
        menu.interactor.core.localSettingsTracker.updateValue({ settings -> settings?.let(change) })
        return true
    }
}
