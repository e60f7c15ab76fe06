package app.album.ui

import android.content.Context
import app.binding.PairBinder
import ui.menu.PopupMenuBuilder

/**
 * The context menu of the album's photos: [cache] builds each menu, and [selections] tells which
 * photo was chosen with which action.
 */
class AlbumContextMenu(val context: Context) {
    /**
     * Builds every menu, so all menus share the one root that selections listens to.
     */
    val cache = PopupMenuBuilder(context)

    /**
     * Entries without an action only open their submenu, so they are not told here.
     */
    val selections = object : PairBinder<String, Pair<Int, Any?>> {
        // The returned function removes the handler from the menu root.
        override fun bind(handler: (String, Pair<Int, Any?>) -> Unit): () -> Unit =
            cache.menuRoot.bind { photoId, action -> if (action != null) handler(photoId, action) }
    }
}
