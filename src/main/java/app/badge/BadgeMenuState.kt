package app.badge

import app.bindable.IconView

class BadgeMenuState {

    /**
     * Set while a menu update is already pending, so repeated changes can share one update.
     */
    var pendingUpdate: Boolean = false
    val itemIds = ArrayList<Int>()
    val itemsById = HashMap<Int, MenuItemHolder>()

    /**
     * The holder of the menu item with this id, made on first request; it takes the item once the
     * menu is built.
     */
    fun menuItem(itemId: Int): IconView = itemsById.getOrPut(itemId) { MenuItemHolder() }
}
