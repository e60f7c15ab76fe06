package ui.menu

import android.content.Context

/**
 * Builds popup menus whose entries name a photo by its id, with an action code and its argument.
 */
class PopupMenuBuilder(context: Context) : MenuBuilder<String, Pair<Int, Any?>>(context) {

    /**
     * Item builds a MenuItem; action pairs an action code with its argument and may be null, and a
     * null children list means no submenu.
     */
    companion object {
        /**
         * One entry of a menu; an entry with children opens them as a submenu.
         */
        fun Item(
            id: String,
            action: Pair<Int, Any?>?,
            icon: Int,
            title: String,
            color: Int,
            children: List<MenuItem<String, Pair<Int, Any?>>>? = null,
        ) = MenuItem(id, action, icon, title, color, children)
    }
}
