package app.badge

class BadgeMenuState {

    /**
     * Set while a menu update is already pending, so repeated changes can share one update.
     */
    var pendingUpdate: Boolean = false
    val itemIds = ArrayList<Int>()
    val itemsById = HashMap<Int, MenuItemHolder>()
}
